/*
 * Synchronises files with one remote peer over four TCP connections on PORT to PORT+3: two carry a
 * text protocol and two carry raw file bytes. run connects as a client when cs contains C and
 * then, when cs contains S, serves one peer after another in a loop. Both sides pass each received
 * message through processInput and send back its reply. The replies authenticate both sides,
 * exchange clocks, start an UpdateThread and then handle one file at a time through
 * Send_file_info, File_info, Sending_file and Receiving_file. Byte transfers run on ReadRemoteFile
 * and SendRemoteFile threads, which share currentFile, currIndex, isSync and busy with the
 * protocol thread and move on through nextFile.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Vector;

class Networker extends Thread {

	private FileTracker fitr;
	/* The Networker gets its own Thread. It establishes an ServerSocket for 
		one external Client. If the other side calls JMFS (Networker) as a Client
		the ServerSocket serves this request.
	*/
	private ServerSocket siSocket = null; // create connection for info-exchange
	/**
	 * Server and client ports pair up: siSocket (PORT) takes what coSocket sends, soSocket
	 * (PORT+1) feeds ciSocket, sbiSocket (PORT+2) receives from cboSocket, and sboSocket (PORT+3)
	 * feeds cbiSocket.
	 */
	private ServerSocket soSocket = null; // create connection for info-exchange
	private ServerSocket sbiSocket = null;// create connection for binary data
	private ServerSocket sboSocket = null;// create connection for binary data
	private Socket ciSocket = null;       // create connection for info-exchange
	private Socket coSocket = null;       // create connection for info-exchange
	private Socket cbiSocket = null;	  // create connection for binary data
	private Socket cboSocket = null;	  // create connection for binary data
	/**
	 * in and out carry the text protocol. bin and bout carry file bytes; they are opened on the
	 * first transfer and reused until run resets them after a server session.
	 */
	private OutputStream out = null;
	private OutputStream bout = null;
	private InputStream in = null;
	private InputStream bin = null;

	public NetListener netL = null;
	public NetIconListener iconL = null;

	private String cAddress; // The client's InetAddress or hostname
	/**
	 * Base of four consecutive ports, PORT to PORT+3; replaced by the port in the host file when
	 * that file exists.
	 */
	private int PORT = 50001; // Client and Server port number
	private boolean clientOK = false;
	private boolean serving = true;
	protected boolean isServer = false;
	/**
	 * Set when cs is "0"; otherwise setListGenerator sets the generator's delay to 600000.
	 */
	protected boolean runContinously = false;
	protected boolean isRunning = false;
	private JMFSFrame parent = null;
	private JMFSminiFrame parentM = null;
	protected String Dpath = "";
	protected String name = "";
	/**
	 * Mode string: run acts as a client when it contains C and as a server when it contains S;
	 * with both, the client part runs first.
	 */
	protected String cs = "CSD";
	/* PASSWORDS 
	   myPass:hostPass + host-name 
	*/
	private String myPass = "";
	/**
	 * hostPass is the password the peer must present in its hostPass line; myPass is what this
	 * side presents, prefixed by me.
	 */
	private String hostPass = "";
	private String me = "";
	/**
	 * Bind address for the server sockets; while myIP stays null, each ServerSocket listens on all
	 * local addresses.
	 */
	private String myIPS = "";
	private InetAddress myIP = null;
	/**
	 * Replaced by the platform separator in the constructor; transferAllowed uses it to test
	 * folder containment.
	 */
	private String sep = "/";
	private Vector sendV = null;
	private Vector getV = null;
	private String[] writeList = null;
	private String[] readList = null;
	protected  int listLength = 0;
	protected String list = "";
	/**
	 * Lines of the peer's list, each "path<TAB>date", filled by ReadRemoteList and read by
	 * compareFiles.
	 */
	protected String[] remoteList = null;

	protected UpdateThread ct = null;
	protected ServerThread st = null;
	protected  ListGenerator lg = null;
	private ReadRemoteList grl = null;
	private  ReadRemoteFile grf = null;
	private  SendRemoteFile srf = null;
	/**
	 * Reply most recently returned by processInput, sent again when the peer answers "?".
	 */
	private String lastOutput = "";
	/**
	 * Peer clock minus local clock in milliseconds. Zero means the peer's time has not arrived
	 * yet; run resets it after each session.
	 */
	protected long timeDifference = 0;
	protected boolean isIdentified = false;
	protected  Vector fileList = null;
	protected boolean isSync = false;
	/**
	 * Entry under transfer, shared by processInput, startFileSync, nextFile and the ReadRemoteFile
	 * thread.
	 */
	protected  FileList currentFile = null;
	protected  boolean fileDated = false;
	protected  int currIndex = 0;

	/**
	 * When set, processInput waits 300 ms before handling a message; nextFile clears it.
	 */
	protected  boolean busy = false;
	protected  long setDate = 0;
	protected  boolean listCreated = false;
	protected boolean listSaved = false;
	
	
/***** Constructors **************************************************************************************************************************/	
	
	public Networker (JMFSFrame parent,String path,String name, String cs,String ctInfo) {   // constructor
		super();
		this.sep=System.getProperty("file.separator");
		this.parent=parent;
		Dpath = path;
		this.name = name;
		this.cs = cs;

		debug("ct "+ctInfo);
		if (cs.equals("0")) {
			runContinously = true;
		}

		this.cAddress = name;

		// The host file name.hst holds address, port, own password, expected peer password and
		// bind address, in that order; "*" or an empty address falls back to name. Without the
		// file, cAddress stays name and PORT stays 50001.
		String[] info = new FileTracker(path,name+".hst").readStringArray();
		if (info!=null) {
			if ((info[0].equals("*")) || (info[0].equals(""))) {
				info[0]=name;// change to remoteAddress
			}
			this.cAddress = info[0];// change to remoteAddress
			this.PORT = Integer.parseInt(info[1]); // change to remote Port
			this.myPass = info[2];
			this.hostPass = info[3];
			myIPS = info[4];
			me = new FileTracker(path,"me").readString();
			// The else belongs to this if. A bind address longer than two characters is resolved.
			// Otherwise, when the "me" file gave null, the local host name becomes me.
			if (2<myIPS.length())try {
				myIP = InetAddress.getByName(myIPS);
			} catch (UnknownHostException ue){
				System.out.println("Error (myIP)"+ue);
				debug("Error (myIP)"+ue);
			}
			else
				if (me==null) try {
					me = (InetAddress.getLocalHost()).getHostName();
				} catch (UnknownHostException e) {
					System.out.println("This machine has no name!\n" + e);
					debug("This machine has no name!\n" + e);
				}
		}
		debug("me: "+me);System.out.println("me: "+me);
		sendV = new Vector();
		getV = new Vector();
		currentFile = new FileList();
	}
	
	
	/**
	 * Same setup as the constructor above, but for the mini frame: parent stays null, so message
	 * shows nothing, and restarts go through parentM.
	 */
	public Networker (JMFSminiFrame parentM,String path,String name, String cs,String ctInfo) {   // constructor
		super();
		this.sep=System.getProperty("file.separator");
		this.parentM=parentM;
		Dpath = path;
		this.name = name;
		this.cs = cs;

		debug("ct "+ctInfo);
		if (cs.equals("0")) {
			runContinously = true;
		}

		this.cAddress = name;

		String[] info = new FileTracker(path,name+".hst").readStringArray();
		if (info!=null) {
			if ((info[0].equals("*")) || (info[0].equals(""))) {
				info[0]=name;// change to remoteAddress
			}
			this.cAddress = info[0];// change to remoteAddress
			this.PORT = Integer.parseInt(info[1]); // change to remote Port
			this.myPass = info[2];
			this.hostPass = info[3];
			myIPS = info[4];
			me = new FileTracker(path,"me").readString();
			if (2<myIPS.length())try {
				myIP = InetAddress.getByName(myIPS);
			} catch (UnknownHostException ue){
				System.out.println("Error (myIP)"+ue);
				debug("Error (myIP)"+ue);
			}
			else
				if (me==null) try {
					me = (InetAddress.getLocalHost()).getHostName();
				} catch (UnknownHostException e) {
					System.out.println("This machine has no name!\n" + e);
					debug("This machine has no name!\n" + e);
				}
		}
		debug("me: "+me);System.out.println("me: "+me);
		sendV = new Vector();
		getV = new Vector();
		currentFile = new FileList();
	}
	
/*****  END OF  Constructors **************************************************************************************************************************/	



/****** STATES OF NETWORKER **************************************************************************************************************************/

	protected  void setListGenerator(ListGenerator lg) {
		// listCreated is copied from the generator once here; createList then waits on this copy.
		this.lg = lg;
		lg.setParent(this);
		listCreated = lg.listCreated;
		if (runContinously == false)this.lg.setDelay(600000);	
	}	

	protected void startUpdate() {
		// The previous list's dates go to name.fdt before createList replaces fileList; the
		// UpdateThread is then started with this Networker.
		if (fileList!= null){
			saveDates();
		}
		createList();
		debug("starting UpdateThread");
		ct = new UpdateThread(this);
		ct.start();
	}

	protected void remoteStartUpdate() {
		// The peer handles "Start_update" by running its own startUpdate and sends no reply.
		sendString("Start_update");
	}

	protected void startFileSync() {
		debug("startFileSync with currentFile: "+currentFile.remoteFile);
		String request= "Send_file_info" + "\t" + currentFile.remoteFile;
		if (currentFile.remoteFile==null) currentFile.remoteFile="";
		if (currentFile.remoteFile.trim().equals("")) currentFile.remoteFile="";
		// A null, blank or one-character remote path is skipped through nextFile. Otherwise the
		// peer is asked for its date of that path and answers with File_info or Next file.
		if (1<currentFile.remoteFile.length()) {
			sendString(request);
		} else{
			nextFile();
		}
	}

	protected  void nextFile() {
		message("Comparing file # "+currIndex);
		
		if (currentFile!=null){
               		// oldDate takes the date just synced; 0 becomes 1. currIndex then moves on,
               		// and isSync and busy are cleared so the next entry can start.
               		currentFile.oldDate=currentFile.myDate;
                	if (currentFile.oldDate==0) currentFile.oldDate=1L;
		}
		currIndex++;
		isSync = false;
		busy = false;
	}

/****** END OF STATES OF NETWORKER *******************************************************************************************************************/






	protected String isIdentified(String ops){
		String aClient="";
		String aPass="";
		String result="";

		// "myPass" yields "me:myPass", the credential this side sends after "hostPass ".
		if (ops.equals("myPass")) result = this.me+":"+this.myPass;

		// Needs a space and a colon, with the colon after the space. The text between the first
		// space and the first colon is matched against name, and the text after the colon against
		// hostPass. Example: with name "alpha" and hostPass "pw", the line "hostPass alpha:pw"
		// gives "ok".
		if (ops.startsWith("hostPass")) {
			result="no";
			if ((ops.indexOf(" ") < 0)
				|| (ops.indexOf(":") < 0)){
				return result;
			}
			if (ops.indexOf(":") < ops.indexOf(" ")){
				return result; 
			}
		
			aClient=ops.substring(ops.indexOf(" "),ops.indexOf(":"));
			aPass=ops.substring(ops.indexOf(":")+1,ops.length());
		
			if (aClient.trim().equals(this.name) 
			  && aPass.trim().equals(hostPass)) {
				result="ok";
			}
		}
		return result;
	}

	protected void getRemoteFile(int len) {
			iconMessage("getFile");
			debug("\ngetRemoteFile called! len="+len+" currentFile: "+currentFile.myFile);
			// Reading runs on its own thread, so this thread can reply "Receiving_file" at once;
			// the reader writes the file and calls nextFile.
			grf=new ReadRemoteFile(this,currentFile,len);
			grf.start();
	}

	protected void sendFile(String fileName){
			iconMessage("sendFile");
			// Sending runs on its own thread; it reads the whole file, writes it to the binary
			// stream and then calls nextFile.
			srf = new SendRemoteFile(this,fileName);
			srf.start();
	}
	
	protected void getRemoteList(int len){
		iconMessage("getList");
			grl=new ReadRemoteList(this,len);
			grl.start();		
	}


	protected boolean createList(){
		iconMessage("Who");
		message("Creating file list...");
		debug("\ncreateList called. Working...");
		// Returns false at once without a ListGenerator. Otherwise it sleeps in 5-second steps
		// until listCreated is true, then takes the generator's list.
		if (lg==null) return false;
		int n=0;
		while (listCreated==false){
			try{
				sleep(5000);
			}catch(InterruptedException ex){
				System.out.println("Interrupted Exception");
			}
			n+=5;
			message("Waiting for file list... "+n);
			yield();
		}
		fileList = lg.getList();
		return true;
	}


	/* The remote list holds "path<TAB>date" lines, as saveDates writes them. */
	protected void compareFiles() {
		// Each entry's remoteDate is reset to 0, then set from any remote line whose text before
		// the tab equals the entry's remoteFile; the last match wins. Example: "/a/b.txt<TAB>1700"
		// gives 1700 to the entry with remoteFile "/a/b.txt".
		for (int i = 0; fileList != null && i < fileList.size(); i++) {
			FileList entry = (FileList) fileList.elementAt(i);
			entry.remoteDate = 0L;
			for (int k = 0; remoteList != null && k < remoteList.length; k++) {
				int tab = remoteList[k].indexOf("\t");
				if (0 < tab && remoteList[k].substring(0, tab).equals(entry.remoteFile))
					entry.remoteDate = Long.decode(remoteList[k].substring(tab + 1).trim());
			}
		}
	}

	protected void saveDates() {
		if (fileList!=null){
			// Writes one "myFile<TAB>oldDate" line per entry to name.fdt, in the same layout
			// compareFiles reads.
			String lines[] = new String[fileList.size()];
			for (int i=0;i<lines.length;i++)
				lines[i] = ((FileList)fileList.elementAt(i)).myFile
					+"\t"+((FileList)fileList.elementAt(i)).oldDate +"";
			new FileTracker(Dpath,name+".fdt").saveStringArray(lines);
			listSaved=true;
		}		
	}





	protected  void sendString(String s) {
		if (s==null) return;
		if (s.equals("")) return;
		iconMessage("sendString");
		try{
			// Timeouts of 600000 ms, that is ten minutes, are set on whichever sockets exist
			// before each write.
			int to=600000;
			if (coSocket!=null) coSocket.setSoTimeout(to);
			if (soSocket!=null) soSocket.setSoTimeout(to);
		} catch (SocketException e){
			System.out.println("sendString: "+e);
			debug("SendSocketException: set timeout");
			iconMessage("Who");
		}		


		try {
			// The text goes out as raw bytes with no terminator; the reader ends a message when no
			// data arrives for 50 ms. If the write fails, the session is marked stopped and the
			// owning frame restarts the network.
			out.write(s.getBytes());
			debug(s,true);
		} catch (IOException e) {
			debug("sendString: "+e);
			isRunning=false;
			if (parent!=null)parent.startNetwork();
			if (parentM!=null)parentM.startNetwork();
		}

	}

	protected void sendBytes(byte[] barray) {
		iconMessage("sendFile");
		// The server accepts the binary connection on PORT+3 on first use; the client uses its
		// socket to PORT+2. The stream is kept in bout for later files.
		if (isServer) {
			if (bout == null) {
				try {
					debug("Getting binary output stream...");
					bout = this.sboSocket.accept().getOutputStream();
					debug("binary output stream successfully started\n");
				} catch (IOException e) {
					debug("IO Exception while trying to create binary \n   " + e);
				}
			}
		} else {
			if (bout == null) {
				try {
					debug("Getting binary output stream...");
					bout = this.cboSocket.getOutputStream();
					debug("binary output stream successfully started\n");
				} catch (IOException e) {
					debug("IO Exception while trying to send binary\n   " + e);
				}
			}
		}
		if (bout != null) try{
			bout.write(barray);
			debug("\nsending byte[]",true);
		} catch (IOException e){
			debug("sendBytes:\n   "+e);
		}
		iconMessage("endTransfer");
	}


    private String readString() {
	    	iconMessage("getString");
    		String s="";
    		String line="";
   		int n = 1;
    		byte b[]= new byte[1];
    		int iA=0;
	    	// First phase: when nothing is buffered, a one-byte read waits for data and returns
	    	// null once the peer has closed. If bytes are already buffered, the loop ends with
	    	// line still empty.
	    	while (iA <= 0) {
    			try{
				iA = in.available();
				if (iA <= 0) {	// wait for the first byte: -1 when the peer has closed
					n = in.read(b);
					if (n < 0) return null;
					line = new String(b);
					iA = n;
				}
				Thread.sleep(20);
    		    	}catch(InterruptedException ie){
    		    		System.out.println("Thread Error (readString) "+ie);
    		    		isRunning=false;
						if (parent!=null)parent.startNetwork();
						if (parentM!=null)parentM.startNetwork();
    		    	}catch(IOException io){
    		    		System.out.println("IO Error (readString wait) "+io + "\n n="+n);
    		    		isRunning=false;
						if (parent!=null)parent.startNetwork();
						if (parentM!=null)parentM.startNetwork();
						return null;
    		       	}
	    	}
    		
	    		// Second phase: whatever is buffered is appended every 50 ms until one check finds
	    		// none. Example: "PING" arrives, "P" comes from the first phase, "ING" from the
	    		// next check, and the following empty check returns "PING".
	    		while (0 < iA) {
				try {
					iA = in.available();
					if (0 < iA) {
						b = new byte[iA];
						n = in.read(b);
						s = new String(b);
						line = line + s;
					}
					  Thread.sleep(50);
				} catch (InterruptedException ie) {
					System.out.println("Thread Error (readString) " + ie);
		    	isRunning=false;
				if (parent!=null)parent.startNetwork();
				if (parentM!=null)parentM.startNetwork();
				} catch (IOException io) {
					System.out.println("IO Error (readString) " + io + "\n n=" + n);
		    	isRunning=false;
				if (parent!=null)parent.startNetwork();
				if (parentM!=null)parentM.startNetwork();
				return null;
				}
			}
			iconMessage("endTransfer");
			// Drops the raised priority that readBytes sets for file transfers.
			setPriority(NORM_PRIORITY);

			return line;
    }


	protected byte[] readBytes(int len) {
	    	iconMessage("getFile");
	    	// A length of 0 returns null, so ReadRemoteFile writes nothing and moves to the next
	    	// file.
	    	if (len == 0) return null;
		byte b[] = new byte[len];
		setPriority(6);
		// The server accepts the binary connection on PORT+2 on first use; the client reads from
		// its socket to PORT+3. The stream is kept in bin.
		if (isServer) {
			if (bin == null) {
				try {
					debug("Getting binary input stream...");
					bin = sbiSocket.accept().getInputStream();
					debug("binary input stream successfully started\n");
				} catch (IOException e) {
					debug("IO Exception while trying to listen binary\n   " + e);
			    	setPriority(NORM_PRIORITY);
				}
			}
		} else {
			if (bin == null) {
				try {
					debug("Getting binary input stream...");
					bin = cbiSocket.getInputStream();
					debug("binary input stream successfully started\n");
				} catch (IOException e) {
					debug("IO Exception while trying to listen binary\n   " + e);
			    	setPriority(NORM_PRIORITY);
				}
			}
		}
		if (bin == null) return null;	// no binary input stream
		int n = 1;
		int iA = 0;
		// This loop runs at most once: it breaks when nothing is buffered and ends after one 50 ms
		// sleep when something is.
		while (iA <= 0) {
			try {
				iA = bin.available();
				if (iA <= 0) break;	// nothing yet: the read below waits, and gives -1 once the peer has closed
				Thread.sleep(50);
			} catch (IOException io) {
				debug("IO Error (readBinary wait) " + io + "\n n=" + n);
				return null;
			} catch (InterruptedException ie) {
				debug("Thread Error (readBinary) " + ie);
			}

		}
			try {
				// The first read fills up to len bytes of b; n counts them, and only those n are
				// copied on.
				n = bin.read(b);
				if (n < 0) return null;
			} catch (IOException e) {
				System.out.println("IO Error (readBinary) " + e + "\n n=" + n);
				return null;
			}
		// keep appending whatever arrives until the expected length is reached
		while (0 < iA || n < len) {
			try {
				iA = bin.available();
				if (iA <= 0 && n < len) iA = 1;	// nothing yet: wait for the next byte
				if (0 < iA) {
					byte nb[] = new byte[iA];
					iA = bin.read(nb);
					if (iA < 0) return null;	// the peer has closed before the end
					byte nbb[] = new byte[n + iA];
					for (int i = 0; i < n; i++)
						nbb[i] = b[i];
					for (int i = 0; i < iA; i++)
						nbb[i + n] = nb[i];
					b = nbb;
					n = b.length;
				}
			} catch (IOException e) {
				debug("IO Error (readBinary) " + e);
				return null;
			}
		}
		iconMessage("endTransfer");
		setPriority(NORM_PRIORITY);
		return b;
    }

	 public  void run() {
		isRunning = true;
		// isServer decides which socket sendBytes and readBytes use; it stays false during the
		// client part.
		isServer=false;

		if (0<=cs.indexOf("C")) {
		    message("Connecting to " + cAddress + " at port " + PORT);
		    debug("Connecting to " + cAddress + " at port " + PORT);
			clientOK = true;
			iconMessage("Client");
			try {
				// The client opens all four connections before reading. The server accepts the
				// text sockets in order and each binary socket on first use, so connections it has
				// not accepted yet wait in the listen queue.
				coSocket = new Socket(cAddress, PORT);
				ciSocket = new Socket(cAddress, PORT + 1);
				cboSocket = new Socket(cAddress, PORT + 2);
				cbiSocket = new Socket(cAddress, PORT + 3);
				iconMessage("Client");
			} catch (UnknownHostException e) {
				clientOK = false;
				debug("Unknown host " + cAddress);
				iconMessage("Down");
			} catch (IOException l) {
				clientOK = false;
				debug("There is no socket to " + cAddress);
				message("Cannot connect to " + cAddress);
				iconMessage("Down");
			}

			if (clientOK) {
					try {
						in = ciSocket.getInputStream();
						debug("In Socket Buffer: "+ciSocket.getReceiveBufferSize());
						debug("In Socket KAlive: "+ciSocket.getKeepAlive());
						debug("In Socket TimeOut: "+ciSocket.getSoTimeout());
					
					}catch(SocketException e){
						clientOK = false;
						debug("Socket Exception " + cAddress);
						iconMessage("Down");
						isRunning=false;
					} catch (UnknownHostException e) {
						clientOK = false;
						debug("Unknown host " + cAddress);
						iconMessage("Down");
						isRunning=false;						
				} catch (IOException l) {
							clientOK = false;
							debug("There is no in-connection to " + cAddress);
							message("Cannot connect to " + cAddress);
							iconMessage("Down");
				    	isRunning=false;						
					}
				}

			if (clientOK) {
				try {
					out = coSocket.getOutputStream();
					
				} catch (UnknownHostException e) {
					clientOK = false;
					debug("Unknown host " + cAddress);
					iconMessage("Down");
			    	isRunning=false;

				} catch (IOException l) {
					clientOK = false;
					debug("There is no out-connection to " + cAddress);
					message("Cannot connect to " + cAddress);
					iconMessage("Down");
			    	isRunning=false;			
				}
			}					

			String input;
			if (clientOK) {
					// The client opens the talk; the reply chain then runs until a "Bye" or a
					// closed connection.
					sendString("PING");
					while (true) {
						input = readString();
						if (input != null) {
							debug(input,false);
							// The reply to "Bye" is "Bye", so it is sent before the streams close.
							sendString(processInput(input));
							if (input.equals("Bye")) {
								ct=null;
								debug(input,false);
								debug("Connection stopped");
									try {
										message("Closing stream and port...");
										debug("Closing stream and port...");
									    out.close();
									    in.close();
									    ciSocket.close();
									    coSocket.close();
									    cboSocket.close();
									    cbiSocket.close();
											message("Chrr, zzz, ...");
									    iconMessage("Sleeping");
									    timeDifference=0L;
									    ct = null;
									    break;
									} catch (IOException e) {
									    System.out.println("IO Error 2 " + e);
									    debug("IO Error 2 " + e);
									    break;
									}
							}
						} else break;	// the host has closed the connection
					}
			}
		}

		if (0<=cs.indexOf("S")) {
			isServer=true;
			while (true) {
		    message("Running as a server, using port " + PORT);
		    debug("Trying to be a server, using port " + PORT);
		    iconMessage("Server");
				try {
					// The server sockets are created again for each session, with a backlog of
					// 8000. The loop ends only when creating them fails.
					siSocket = new ServerSocket(PORT,8000,myIP);
					soSocket = new ServerSocket(PORT + 1,8000,myIP);
					sbiSocket = new ServerSocket(PORT + 2,8000,myIP);
					sboSocket = new ServerSocket(PORT + 3,8000,myIP);
					debug("Trying to listen on port: "+PORT+" IP:"+myIP);
					iconMessage("Server");
					siSocket.setSoTimeout(0);
					soSocket.setSoTimeout(0);
				} catch (SocketException s) {
					debug("Server Socket Exception " + s);
					iconMessage("Down");
					isRunning=false;
					break;
				} catch (IOException io) {
					debug("Cannot create a socket on port: " + PORT + "\n   " + io);
					iconMessage("Down");
					isRunning=false;
					break;
				}
				try {
					message("Waiting for clients on port " + PORT);
					debug("Getting in and out streams for port " + PORT);
					in = siSocket.accept().getInputStream();
					debug(
						"input stream on port "
							+ PORT
							+ " successfully started\n"
							+ "");
				} catch (IOException e) {
					debug(
						"IO Exception while trying to listen on PORT " + PORT + "\n   " + e);
					iconMessage("Down");
					isRunning=false;					
				}
				String inputLine = "",
					outputLine = "";
				// The first message is read before the output socket is accepted; its reply goes
				// out only after out exists.
				inputLine = readString();
				debug(inputLine,false);

				try {					
					message("Client request received!");
				    debug("Getting output stream for port " + PORT);
					out = soSocket.accept().getOutputStream();
				    debug(
						"Output stream on port "
						    + PORT
						    + " successfully started\n"
						    + "(waiting for action...)");
				    serving = true;			
				}catch(IOException e){
				    debug("IO Exception while trying to serve on PORT "
					    + PORT
					    + "\n   "
					    + e);
				    isRunning=false;				
				}

				// A null first message gets no reply; the loop below then reads again.
				if(inputLine!=null) sendString(processInput(inputLine));

				while (serving) {
					inputLine = readString();
					debug(inputLine, false);
					if (inputLine == null) {
						message("Client send nothing!\n"+siSocket.getInetAddress().toString() + " removed!");
						debug("Client send nothing!\n"+siSocket.getInetAddress().toString() + " removed!");
						break;
					}
					outputLine = processInput(inputLine);
					//!!serving=false, if Output="Bye"!!
					sendString(outputLine);
					// "Bye" comes back for an incoming "Bye", a failed password check or a list
					// that could not be created, and ends this session.
					if (outputLine.equals("Bye")) {
						message("Client is gone.");
						debug("Breaking server connection...");
						serving = false;
						timeDifference=0L;
						break;
					}
				}
				
				 try {
							debug("Trying to close the server socket...");
						 in.close();
						 out.close();
						 siSocket.close();
						 soSocket.close();
						 sbiSocket.close();
						 sboSocket.close();
						 if (bin != null) bin.close();
						 if (bout != null) bout.close();
						 bin = null;  // the next client brings new binary streams
						 bout = null;
						iconMessage("Down");
						
				 } catch(IOException ie){
					 debug("IO Exception 4 "+ie);
					 isRunning=false;
				 }
	    		debug("Server on port " + PORT + " closed!\n\n");
			} // while
		}
		// The last dates are saved when run ends, after either branch.
		saveDates();
		isRunning=false;
	} // run()

	private   boolean transferAllowed(String path) {
		// Paths shorter than two characters are refused.
		if (path.length()<2) return false;
		FileList rest = null;
		int n = 0;

		// Requires fileList to be non-null. A listed path is refused when its entry forbids
		// writing; n ends at the list size when the path is not listed.
		while (n < fileList.size()){
			if (!path.equals(((FileList)fileList.elementAt(n)).myFile))
				n++;
			else
				if (!((FileList)fileList.elementAt(n)).writeAllowed){	
					return false;
				}
				else break;
		}

		File TA=new File(path);
		// Relative paths are refused before any file check.
		if (!TA.isAbsolute()) return false;
		// a file missing from the list must lie in the folder of a W row of the profile
		if (n == fileList.size()) {
			// Rows of name.ndb are tab-split; a row counts when its first column contains "W" and
			// its second names a folder.
			String[] rows = new FileTracker(Dpath, name+".ndb").readStringArray();
			boolean inside = false;
			for (int k = 0; rows != null && k < rows.length; k++) {
				String[] row = rows[k].split("\t");
				if (1 < row.length && 0 <= row[0].indexOf("W")) try {
					String base = new File(row[1]).getCanonicalPath();
					String file = TA.getCanonicalPath();
					// Canonical paths are compared, and the separator makes a sibling fail.
					// Example: base "/data/share" admits "/data/share/x.txt" but not
					// "/data/shared/x.txt".
					if (file.equals(base) || file.startsWith(base + sep)) inside = true;
				} catch (IOException e) {
					debug("transferAllowed: " + e);
				}
			}
			if (!inside) return false;
		}

		// An existing file must be writable; a missing one passes.
		if (TA.exists())
			if (!TA.canWrite()) return false;

		return true;
	}


	public  String processInput(
		String s
		) {

		// Each check below is a separate if, so a later match overwrites output. Some branches
		// replace s with their argument text, which then matches no later check. An empty reply is
		// not sent by sendString.
		String output = "";
		if (busy) {
			try{
				Thread.sleep(300);
			}catch(InterruptedException e){
				System.out.println("NetworkerThread: "+e);
			}
		}
		// Missing input becomes "null", which matches no command, so "?" goes back and the peer
		// resends its last reply.
		if (s == "" || s==null) {
			s = "null";
			output = "?";
		}

		if (s.trim().equals("?"))
			output = lastOutput;

		if (s.trim().equals("Bye")) {
			output = "Bye";
			isIdentified = false;
		}

		if (s.trim().equals("please wait"))
			output = "please wait";

		if (s.trim().equals("PING")){
			output = "PONG";
			iconMessage("PING");
		}

		if (s.trim().equals("PONG")){
			output = "Helo Server";
			iconMessage("PONG");
		}

		if (s.trim().equals("Helo Server"))
			output = "Who are You?";

		// Handshake, same code on both sides: PING, PONG, "Helo Server", "Who are You?", then
		// "hostPass me:myPass". A side that accepts the credential replies "What do You want?".
		// The other side, not yet identified, answers "Who are You?", so the check runs the other
		// way too.
		if (s.trim().equals("Who are You?"))
			output = "hostPass "+isIdentified("myPass");

		if (s.trim().startsWith("hostPass")) {
			if (isIdentified(s).equals("ok")) {
				output = "What do You want?";
				isIdentified = true;
			} else {
				output = processInput ("Bye");
				isIdentified = false;
			}
		}

		// Once both sides are identified, the time exchange starts with "send time".
		if (s.trim().equals("What do You want?")) {
			if (isIdentified)
				output = "send time";
			else
				output = "Who are You?";
		}

		// timeDifference 0 means this side has not received the peer's time yet, so it asks for
		// it. Once both clocks are known, the side that finishes last starts its update and sends
		// nothing.
		if (s.trim().equals("received time")){
			if (0L==timeDifference) {
				// No answer was sent! re-send send time
				message("Waiting for server to answer...");
				output = "send time";
			} else {
				output = "";
				startUpdate();
			}
		}

		// The list must exist before the time is sent; createList returns false only when no
		// generator is set, and then the reply is "Bye".
		if (s.trim().equals("send time")) {
			if (createList()){
				output = "time " + getTime();
			}else{
				output = "Bye";
			}
		}

		// Example: the peer sends "time 1000500" and the local clock reads 1000000, so
		// timeDifference becomes 500.
		if (s.trim().startsWith("time")) { // For client
				s=s.substring(s.indexOf(" "),s.length()).trim();
				timeDifference=Long.decode(s);
				timeDifference=timeDifference-Long.decode(getTime());
				debug("time diff = "+timeDifference);
				output = "received time";
		}
		
		if (s.trim().equals("Start_update")){
			startUpdate();
			output="";
		}

		if (s.trim().equals("Next file")) {
			nextFile();
			output="";
		}

		if (s.trim().startsWith("Send_file_info")) {
			message("Comparing files...");
			s=s.substring(s.indexOf("\t"),s.length()).trim();
			currentFile.myFile=s;
			File f=new File(s);
			// An existing allowed path answers with its modification time. A missing one answers
			// 0, so the requester sends its copy. Unidentified or refused paths get "Next file".
			if (isIdentified && transferAllowed(currentFile.myFile)) {
				if (f.exists()) {
					currentFile.myDate=f.lastModified();
					output="File_info"+"\t"+currentFile.myDate+"";
				}
				else {
					if (f.isDirectory()){
						f.mkdirs();
						debug("Transfer rejected for NOT EXISTING: "+ currentFile.myFile);
						output="Next file";
					} else
						output="File_info"+"\t"+"0";								
				}	
			} else {
				debug("Transfer rejected for: "+ currentFile.myFile);
				output="Next file";
			}
		}
	
		if (s.trim().startsWith("File_info")) { //For client
			message("Comparing files");
			s=s.substring(s.indexOf("\t"),s.length()).trim();
			long remoteDate=0L;
			try {
				remoteDate=Long.decode(s);
			}catch(NumberFormatException e){
				remoteDate=0L;
			}
			currentFile.remoteDate=remoteDate;
			long TDif=currentFile.myDate - remoteDate;
			debug("File time difference is: "+TDif+" and t-diff is "+timeDifference);
			// 0L times anything is 0, so the test is TDif > 0: the local copy is newer. Example:
			// myDate 5000 and remote 3000 give 2000, so the file is offered; a remote 0 offers any
			// existing local file. Folders are never offered.
			if (0L*timeDifference<TDif && !new File(currentFile.myFile).isDirectory()) {	// a folder is not sent
				output="Sending_file"+"\t"
					+currentFile.remoteFile+"\t"
					+currentFile.myDate+"\t"
					+new File(currentFile.myFile).length();
			} else {
				// Nothing to send: a local path that does not exist is created as a folder, the
				// date is recorded and the sync moves on.
				currentFile.isUpdated=true;
				if (currentFile.myDate ==0) currentFile.myDate =1L;
				if (!new File(currentFile.myFile).exists() && !new File(currentFile.myFile).isFile())
					new File(currentFile.myFile).mkdirs();


				currentFile.oldDate = currentFile.myDate;
				isSync=false;
				nextFile();
				output="";
			}
		}

		// Example: "Sending_file<TAB>/x/a.txt<TAB>5000<TAB>120" sets myFile to "/x/a.txt" and
		// myDate to 5000, and leaves "120" as the byte count in s.
		if (s.trim().startsWith("Sending_file")){ //Server gets length of file
			String ss=s.substring(s.indexOf("\t"),s.length()).trim();
			currentFile.myFile=ss.substring(0,ss.indexOf("\t")).trim();
			ss=ss.substring(ss.indexOf("\t"),ss.length()).trim();
			String date=ss.substring(0,ss.indexOf("\t")).trim();
			s=ss.substring(ss.indexOf("\t"),ss.length()).trim();
			debug("FILE:"+currentFile.myFile+":\ndate:"+date+"\nlength:"+s,false);
			long remoteDate=0L;
			try {
				remoteDate=Long.decode(date);
			}catch(NumberFormatException e){
				remoteDate=0L;
			}
			currentFile.myDate=remoteDate;

			
			int len=0;
			try{
				len = Integer.decode(s);
			}catch(NumberFormatException e){
				len=0;
			}

			// An unreadable length becomes 0, and the reader then writes nothing. When the
			// transfer is allowed, the reader starts before the reply tells the sender to go
			// ahead.
			if (isIdentified && fileList != null && transferAllowed(currentFile.myFile)) {
				getRemoteFile(len);
				output = "Receiving_file";
			} else {
				debug("Transfer rejected for: "+ currentFile.myFile);
				output="Next file";
			}
		}	

		if (s.trim().startsWith("Receiving_file")){
			// An empty or missing local file is not sent; the sync moves on instead.
			if (isIdentified && 0 < new File(currentFile.myFile).length()) {
				sendFile(currentFile.myFile);
			} else {
				nextFile();
			}
			output="";
		}

		lastOutput = output;
		return output;
	}


	private  String getTime() {
		// Current time in milliseconds since the epoch, as decimal text that Long.decode reads
		// back.
		long res = Calendar.getInstance().getTime().getTime();
		return res + "";
	}

	/**
	 * Receives one file's bytes and writes them to target.myFile.
	 */
	class ReadRemoteFile extends Thread{
		Networker net = null;
		FileList target=null;
		byte[] bytes = null;
		int len = 1;

		public ReadRemoteFile(Networker n, FileList target, int len){
			super();
			this.net = n;
			this.target = target;
			this.len = len;
			bytes = new byte[1];
			bytes[0] = 0;
			net.debug("\nReadRemoteFile startet",false);
		}

		
		public void run(){
			net.message("Receiving file "+target.myFile);
			try{
				Thread.sleep(50);
			}catch(InterruptedException e){
				System.out.println("Read Thread: "+e);
			}
			net.debug("   Reading bytes from network");
			bytes = net.readBytes(len);
			net.message("Received file "+target.myFile);
			if (bytes!=null)
				try {
					File target2 = new File(target.myFile);
					if (!target2.exists()){
						// Missing parent folders are created before the new file.
						target2.getParentFile().mkdirs();
						target2.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(target2);
					try {
						fos.write(bytes);
					} finally {
						fos.close();
					}
					// Takes the sender's date, so the next comparison finds both dates equal and
					// does not send the file again.
					target2.setLastModified(target.myDate);
					// nextFile runs after a write and after an empty read, but not when writing
					// fails.
					net.nextFile();
					net.isSync = false;	
				} catch (FileNotFoundException e){
					System.out.println("Reader Thread "+e);
				} catch (IOException e){
					System.out.println("Reader Thread "+e);
				}
			else
				try {
					net.nextFile();
					net.isSync = false;
				} catch (SecurityException e){
					System.out.println("Reader Thread "+e);					
				}
			}
	}

	class SendRemoteFile extends Thread{
		int len=0;
		Networker net = null;
		String fileName= "";
		byte[] bytes = null;

		public SendRemoteFile(Networker n, String file){
			super();
			this.net = n;
			this.fileName = file;
			bytes = new byte[1];
			bytes[0] = 0;
			net.debug("\nSendRemoteFile startet");
		}
		
		public void run(){
			try{
			net.message("Sending file "+fileName);
			try{
				// Waits 500 ms before opening the file and writing its bytes.
				Thread.sleep(500);
			}catch(InterruptedException e){
				System.out.println("Send Thread: "+e);
			}
				FileInputStream fis = new FileInputStream (new File(fileName));
					try {
						// The buffer is sized by available() and filled by one read before being
						// sent.
						bytes = new byte[fis.available()];
						fis.read(bytes);						
						net.sendBytes(bytes);
					} finally {
						fis.close();
					}
						// Runs only after a send without exceptions.
						net.nextFile();
			}catch (FileNotFoundException e) { // source file
				System.out.println("Writer Thread "+e);
			}catch (IOException e) {
				System.out.println("Writer Thread "+e);
			}
		}
	}

	static  class ReadRemoteList extends Thread{
		int len = 0;
		Networker n = null;
		String s="";

		public ReadRemoteList(Networker n, int len){
			super();
			this.len = len;
			this.n = n;
		}
		
		public void run(){
			s=new String(n.readBytes(len));
			n.debug(s,false);
			int entries=0;
			// Parse s to remoteList-entries
			int oldPos=0;
			int pos=0;
			// Counts the newlines after position 0, plus one, to size remoteList.
			while(0<=pos){
				pos=s.indexOf("\n",pos+1);
				entries++;
			}
			
			n.remoteList = new String[entries];
			oldPos=0;
			// Each slot takes the text up to the next newline; the lines then go to compareFiles.
			for (int i=0;i<entries;i++){
				pos=s.indexOf("\n",oldPos);
				System.out.println("substring: "+oldPos+" "+pos);
				if (pos<0) pos=oldPos+1;
				n.remoteList[i]=s.substring(oldPos,pos);
				oldPos=pos+1;
			}
			n.compareFiles();
		}
	}

	
	public void addNetListener(JMFSFrame listener){
		this.netL = listener;
	}

	public void addIconListener(JMFSminiFrame listener){
		this.iconL = listener;
	}

	public void addNetListener(LogAllFrame listener){
		// The frame is used only through NetListener, so the cast must hold.
		this.netL = (NetListener)listener;
	}


	protected void debug(String s, boolean out){
		// out true marks sent text, false received text; without a listener nothing is logged.
		if (netL!=null){
			String ss="";
			if (out) ss="SEND: "+s;
			else ss="RECEIVED: "+s;
			netL.infoText(ss);
		}
	}
	
	protected void debug(String s){
		if (netL!=null){
			netL.infoText(s);
		}
	}

	protected void iconMessage(String icon){
		if (iconL!=null){
			iconL.infoIcon(icon);
		}
	}

	protected void message(String s){
		if (parent!=null){
			// Only the full frame shows status text.
			parent.mb.setText(s);
		}
	}


}
