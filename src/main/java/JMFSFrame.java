/*
 * Main window of a file synchroniser, built by the constructor in a fixed order. checkIfNew
 * prepares the working directory and unpacks bundled files when the stored version differs.
 * readWorkList loads saved bounds and the server mode and timing. The desktop, status tool bar,
 * registration check and menus follow, then an ActionTimer is configured. startNetwork keeps one
 * ListGenerator in lig and one Networker in hostV per .ndb profile found in Data, matched by name.
 * Menu choices only change serverMode and serverTiming, which closeEverything writes back with the
 * window bounds before quit exits. teamCompressor and teamExtractor move profile files through a
 * zip and report through mb and pb, so buildToolBar must have run first.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * The main frame. Builds the desktop, the menus and the tool bar, keeps the
 * settings and starts one Networker (thread) per host.
 */

public class JMFSFrame extends JFrame implements ActionListener, Runnable, NetListener
{String sep="", ud="", Dpath="";
 FileTracker projects=null;
 Networker netWork=null;
 /**
  * ListGenerator threads, at most one per host name; created lazily by startNetwork and searched
  * by name with listExists and findListGeneratorIndex.
  */
 Vector lig=null;
 /**
  * Decides when networker action is due; configured once from serverTiming and serverMode at the
  * end of the constructor.
  */
 ActionTimer acT=null;
 /**
  * One Networker per host name; replaced in place by startNetwork when a stopped one is found, and
  * walked by closeEverything to save pending dates.
  */
 protected Vector hostV=null;
 protected LogAllFrame doc=null;
 JMenuBar menuBar;
 JDesktopPane desktop;
 JInternalFrame toolPalette;
 JCheckBoxMenuItem showToolPaletteMenuItem;

 protected JTextField mb= null;     //message board (text at toolbar)
 protected JProgressBar memB=null, pb=null;   //memory bar and progress bar
 protected JTextField memT=null;

 /**
  * Radio items for serverMode; their listeners only set the field and enable or disable
  * timingMenu.
  */
 private	    JRadioButtonMenuItem cbC = null;
 private	    JRadioButtonMenuItem cbS = null;
 private	    JRadioButtonMenuItem  cbCS = null;
 /**
  * Values used are "C", "S" and "CS"; readWorkList overwrites this from the first line of
  * Data/settings.prp.
  */
 String serverMode="CS";   //default is both modes (server and client)

 JMenu timingMenu=null;
 /**
  * Radio items for serverTiming; cbTi stands for "c", the others for "0", "20", "40", "60" and
  * "120".
  */
 private	    JRadioButtonMenuItem cbT0 = null;
 private	    JRadioButtonMenuItem cbT20 = null;
 private	    JRadioButtonMenuItem cbT40 = null;
 private	    JRadioButtonMenuItem cbT60 = null;
 private	    JRadioButtonMenuItem cbT120 = null;
 private	    JRadioButtonMenuItem cbTi = null;
    private	    JRadioButtonMenuItem normalMode = null;
    private	    JRadioButtonMenuItem miniMode = null;
    private	    String viewMode ="normal";
 String serverTiming="0";    //0=only once at startup,  c = continuously, else minutes

 static final String version="2010-10-25";
 /**
  * Layer of the desktop pane that holds every internal frame; startNetwork searches this layer for
  * an open LogAllFrame.
  */
 static final Integer DOCLAYER = new Integer(5);
 /**
  * Left without its closing html tag on purpose: the constructor appends either the registered
  * user line or an UNREGISTERED line and then closes it.
  */
 static String ABOUTMSG = "<html><h3>JMFS</h3><p>A JAVA application to<br>synchronize the data between machines<br>on a (local) TCPIP network.</p>"+
                           "<p>It is a 'mobile file synchronizer' MFS.</p><p></p>"+
                           "<p>&copy; Copyright: <b><i>example-soft</i></b></p>"+
                           "<p>Version "+ version+"</p>";
 /**
  * Selects the help subdirectory used by openHelpWindow; checkIfNew only unpacks pages into
  * help/en_US.
  */
 public String lang="en_US";
 /**
  * Both are filled by isRegistered; user stays empty unless the .reg name is usable.
  */
 protected boolean registered=false;
 protected String user= "";

 protected Timer ptt=null;

    public JMFSFrame()  //CONSTRUCTOR
    {super("example-soft - JMFS");  //Title BAR
     System.out.println("\nJMFS version " + version+"\n");
     checkIfNew();  //copy new files as they come with the jar

     Dimension screenSize= Toolkit.getDefaultToolkit().getScreenSize();
     // Null when no bounds.prp exists; the window then fills the screen less 25 pixels on each
     // side, e.g. a 1920x1080 screen gives 25,25,1870,1030.
     int[] bounds=readWorkList();
        if(bounds==null)setBounds(25, 25, screenSize.width -50,screenSize.height -50);
        else setBounds(bounds[0], bounds[1], bounds[2],bounds[3]);


     //Make the big desktop pane (the big window):
     buildContent();

     // Must come before buildMenus, since the Register menu is only added while registered is
     // false and its item depends on user.
     registered=isRegistered();  // check for registration

     //Make the menus (with the help of extra methods):
     buildMenus();   //toolbar is separate below

     // Closing the window saves Networker dates, bounds and settings before the process exits.
     addWindowListener(new WindowAdapter()
                       {public void windowClosing(WindowEvent e){closeEverything(); quit();}}
                       );

     UIManager.addPropertyChangeListener (new UISwitchListener(this.getRootPane()));

     if(registered)ABOUTMSG= ABOUTMSG+"<p>Registered for<br>"+ user+"</p></html>";
     else {ABOUTMSG= ABOUTMSG+"<p><b>UNREGISTERED</b></p></html>";
           UserTimer useT= new UserTimer(this);   //reminds the user to register
           // The reminder timer is told whether any user name was found in the registration file.
           if(user.equals("")) useT.setUser(false);  // no user name found
           else useT.setUser(true);
           useT.start();
          }
     // Loaded from the Icons directory that checkIfNew fills on a first run of a new version.
     ImageIcon icon=new ImageIcon(ud+sep+"Icons"+sep+"JMFS.gif");
     setIconImage(icon.getImage());

     // startNetwork relies on this vector; it is created here and never replaced.
     hostV= new Vector();  //startNetwork()  starts the networker for the existing host and
                      //                     generator for the lists

     acT= new ActionTimer(this);    //checks timing if it is time for networker action on the host
     // "c" runs continuously and "0" once, both with 10; any other value is parsed as minutes,
     // e.g. "40" gives setContinously(true, 40), and a non-numeric value throws
     // NumberFormatException here.
     if (serverTiming.equals("c")) acT.setContinously(true, 10);
     if (serverTiming.equals("0")) acT.setContinously(false, 10);
       if ((!(serverTiming.equals("c")))&&(!(serverTiming.equals("0"))))
         acT.setContinously(true, Integer.parseInt(serverTiming));
     // Server-only mode overrides whatever timing was chosen above.
     if(serverMode.equals("S")) acT.setContinously(false, 10);
     acT.start();
    }

    //==========================================================================
    private void checkIfNew() //copies files necessary (FIRST AUTOMATIC time run)
    {sep= System.getProperty("file.separator");
     ud=System.getProperty("user.dir");
     Dpath=ud+sep+"Data"+sep;
     File tdir=new File(ud+sep+"temp"); //test if temp dir exists
     // The temp directory and the help and Icons directories below are created on every start,
     // whatever the version.
     if(!tdir.isDirectory())tdir.mkdir(); //create if needed


     // Unpacking is skipped only when .ver exists and its trimmed text equals the version
     // constant.
     boolean itsNew=true;
     File test =new File(ud+sep+".ver");
     FileTracker ver=new FileTracker(ud+sep, ".ver");
     if(test.exists())
     {if(ver.readString().trim().equals(version))itsNew=false;
     }

     test =new File(ud+sep+"help"); //test if help dir exists
     if(!test.isDirectory())test.mkdir(); //create if needed
     test =new File(ud+sep+"help"+sep+"Images"); //test if imagesdir exists
     if(!test.isDirectory())test.mkdir(); //create if needed
     test =new File(ud+sep+"help"+sep+"en_US"); //test if eng help dir exists
     if(!test.isDirectory())test.mkdir(); //create if needed
     test =new File(ud+sep+"help"+sep+"de_DE"); //test if deutsch help dir exists
     if(!test.isDirectory())test.mkdir(); //create if needed
     test =new File(ud+sep+"Icons"); //test if icon dir exists
     if(!test.isDirectory())test.mkdir(); //create if needed


     if(itsNew)
     {ver.saveString(version);
      String os=System.getProperty("os.name");
      System.out.println ( "JMFS updated ==> unpacking...");
      System.out.println("OS name detected: "+ os);
      // An os.name beginning with "OS" gets the .CMD scripts and JMFS.ico; any other system gets
      // JMFS.bat saved as JMFSr.bat and JMFS.icw saved as JMFS.ico.
      if(os.startsWith("OS"))
      {extractJars("InstallOS2.CMD",ud+sep+"InstallOS2.CMD");
       extractJars("JMFS.CMD",ud+sep+"JMFS.CMD");
       extractJars("JMFS.ico",ud+sep+"JMFS.ico");
      } else //otherwise Windows is assumed
      {extractJars("JMFS.bat",ud+sep+"JMFSr.bat");
       extractJars("JMFS.icw",ud+sep+"JMFS.ico");
      }
      extractJars("File_ID.DIZ",ud+sep+"File_ID.DIZ");
      extractJars("ReadMe.txt",ud+sep+"ReadMe.txt");
      //here the help files:
      String[] filist={"notReady.html","toc.html","configMode.html", "hintsAndWarnings.html",
                       "connection.html","registration.html","starting.html","editConnection.html",
                       "miniMode.html","newConnection.html", "notReady.html", ".lang","settings.html", "starting.html"};
      // Names listed twice in filist are just extracted twice onto the same target file.
      for(int p=0; p<filist.length; p++)
      {extractJars("help/en_US/"+filist[p],ud+sep+"help"+sep+"en_US"+sep+filist[p]);
      }
      //here the pics:
      String[] filist2={"Client.gif","Server.gif","Get.gif", "GetB.gif","Send.gif","SendB.gif","Who.gif","Sleep.gif", "Waiting.gif","log.gif",
                        "Help.gif", "JMFS.gif"};
      for(int p=0; p<filist2.length; p++) extractJars("Icons/"+filist2[p],ud+sep+"Icons"+sep+filist2[p]);

      String[] filist3={"back.gif","CCS.jpg","ConnectionBottom.jpg","ConnectionTop.jpg","CorS.jpg",
                        "CS.jpg","next.gif", "duke.gif", "EditConnection.jpg", "toc.gif",
                        "user.gif", "Help.gif", "MashineName.jpg", "MaxiMode.jpg", "MiniMode.jpg",
                        "Mode.jpg", "New.gif", "NewConnection.jpg", "NewConnection2.jpg",
                        "next.gif", "Ports.jpg", "registration.jpg", "Settings.jpg", "Timing.jpg"};
      // Help images go to help/Images, created earlier in this method.
      for(int p=0; p<filist3.length; p++) extractJars("help/Images/"+filist3[p],ud+sep+"help"+sep+"Images"+sep+filist3[p]);
     } //else the files have been unpacked before (so ready to run!)
    }//==========================================================================

    private boolean isRegistered()
    {   //start part for registrarion
     String regD =ud+sep+"Data"+sep;
     String secret=null;
     long count=0;
     registered=false;
     File test= new File(regD+".reg");
     FileTracker reg= new FileTracker(regD, ".reg");
     String[] err=new String[2];
     if(test.exists())
     {String[] regData=reg.readStringArray();
      user=regData[0];

      // Only the first 24 characters of the name feed the checksum, so count is min(length, 24).
      if(regData[0].length()>24) count=24;
      else count=(regData[0].length());

      //the check sum only makes sure all the data is entered properly:
      long prod=0;
      int ij=20021230;
      // First pass: each character is cast to a signed byte and its complement 255-b is weighted
      // by ij+i, e.g. 'A' at position 0 adds 190*20021230.
      for(int i=0;i<count;i++)
      {byte b=(byte) regData[0].charAt(i);
       prod += (255-(long) b)*(ij+i);
      }
      secret =Long.toString(prod);
      prod=0;
      ij=0;
      // Second pass over the decimal digits of the first sum, only when it has more than two
      // digits; a digit char is 48..57, so 255-b ranges 207..198, and position 0 gets weight 0, so
      // the first digit never counts.
      int u=secret.length();
      if(u>2)
      {for(int i=0;i<u;i++)
       {byte b=(byte) secret.charAt(i);
        prod += (long) ((255-b)*(i*i*i*i*87+i*i*i*20+i*i*2+2002*i));
        // 255-b reverses the charcode (1->254, 2->253, 3->252, ...)
        // mult with i^4 etc gives a non linear relation
       }
      }
      secret =Long.toString(prod);

      // Registered when the stored key equals the second sum as a decimal string, the name is
      // longer than four characters and is not "test".
      if(regData[1].equals(Long.toString(prod))&&(regData[0].length()>4)&&(!(regData[0].equals("test")))) registered=true;
      if(regData[1].equals(Long.toString(prod))&&(regData[0].length()>4)&&(regData[0].equals("test")))
      {registered=false;
       System.out.println("UNREGISTERED - but the TEST is ok!");
      }
     } else
     {err[0]="YOUR NAME HERE";
      err[1]="unregistered";
      reg.saveStringArray(err);
     }

     // The placeholder name written for a missing .reg file is treated as no name.
     if(user.equals("YOUR NAME HERE")) user="";

     // A name without a space is discarded, so user stays empty and the UserTimer is told no name
     // exists.
     if(user.indexOf(" ")<0) user="";
     if(!(user.equals(""))) {if(System.getProperty("os.name").equals("OS/2")) registered=true;
                     registered=true;
                    }
     //end part for registrarion
     return registered;
    }

    private void extractJars(String origFile, String newFile)
    {InputStream is = null;
     FileOutputStream fos=null;
     String JMFSJAR="JMFS.jar";
     String text="extractJars:\n";
     try      //prepare the file name from within the jar
     {
     String addr = "jar:file:" + ud + sep + JMFSJAR + "!/" + origFile;

     // If opening fails, the throwable is only logged and is stays null, so the block below
     // creates parent directories but writes no file.
     URL url = new URL(addr);
     is = url.openStream();
     } catch (Throwable t)
     {System.out.println("\nJAR extractor TEST message:\n"+text);
      System.out.println("NO Error YET in JARextractor (t) "+ t);
      System.out.println("   called with: "+origFile+"\n   extracting to: "+newFile);
     }
    try
     {File f=new File(newFile);
      // A relative target is resolved against the working directory before its parent directories
      // are created.
      if(!f.isAbsolute())f= new File(ud+sep+newFile);
      File fp=new File(f.getParent());  //check for parent dir existance
      if(!fp.isDirectory())fp.mkdirs(); //create dirs

      if(is!=null)
      {fos= new FileOutputStream(f);
       if(fos!=null)
       {int availInt=0,  end=0, buffsiz=8348;   //big buffers are not really better
        // The available() count is only recorded in the trace; the loop below reads until read
        // returns -1.
        availInt=is.available();                 //and a too big buffer may cause trouble
        byte bs[] =new byte[buffsiz];
        text +="byte[] created "+availInt+"\n";
        int got;
           while ((got=is.read(bs, 0, buffsiz)) != -1)
           {text +="got "+got+"\n";
            // A read may return 0 bytes; only positive counts are written.
            if(0<got){fos.write(bs, 0, got);
                     }
            end +=got;
            text +="continuing at "+end+"\n";
           }

       }
      }

     } catch (Throwable t)
      {System.out.println("\nJAR extractor last actions:\n"+text);
       System.out.println("Error in JARextractor (t) "+ t);
       System.out.println("   called with: "+origFile+"\n   extracting to: "+newFile);
      } finally
        {try
         {if(fos!=null)fos.close();
          if(is!=null)is.close();
         }catch(Exception e)
          {System.out.println("Error in JARextractor (e) "+ e);
           System.out.println("   called with: "+origFile+"\n   extracting to: "+newFile);
          }
        }
    }
    //========================================================
    private void teamExtractor(String datFile,String targetDir)
    {
        pb.setValue(0);
        mb.setText("Uncompressing data...");

	try
      {ZipFile zipFile = new ZipFile(datFile);
       Enumeration en = zipFile.entries();
		while (en.hasMoreElements())
		{ZipEntry zipEntry = (ZipEntry) en.nextElement();
          System.out.println("Extracting: " + zipEntry);
          // Entries whose canonical path leaves the target folder are skipped; an IOException from
          // the check ends the whole unzip through the outer catch.
          if(!isInsideDir(targetDir, zipEntry.getName()))
          {System.out.println("Skipping entry outside target folder: " + zipEntry);
           continue;
          }
          
		  BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));

        int BUFSIZ=2048;

		  int currentByte;  // number of bytes read into the buffer
		  byte data[] = new byte[BUFSIZ];

          // Entry names are appended directly to targetDir, so targetDir needs a trailing
          // separator to act as a folder.
          File parF= new File(targetDir + zipEntry.getName());
          // Extracted files and any parent directories created here are marked for deletion when
          // the JVM exits.
          parF.deleteOnExit();
          File parentDir=parF.getParentFile();
          if(!parentDir.exists())
          {parentDir.mkdirs();
           parentDir.deleteOnExit();
          }
          
           FileOutputStream fos = new FileOutputStream(targetDir + zipEntry.getName());

		  BufferedOutputStream dest = new BufferedOutputStream(fos, BUFSIZ);
           
		  // Copies in 2048-byte blocks until end of stream, then flushes and closes before the
		  // next entry.
		  while ((currentByte = is.read(data, 0, BUFSIZ)) != -1)
		    {
               dest.write(data, 0, currentByte);  // Write the current file to the destination
             }
		  dest.flush();								 // Close the destination file
		  dest.close();
		  is.close();
		}
		zipFile.close();
	}catch (Exception e){e.printStackTrace();}

	// This local projects shadows the field of the same name; the list holds one line per profile
	// as relative path, a tab, then a millisecond timestamp.
	FileTracker projects= new FileTracker(ud+sep+"temp","export.li");
	String[] getLi=projects.readStringArray();
     String text="";
     String ndb="";
      long newD,oldD;
      newD=0;
      oldD=0;

     // The loop stops before the last element, so the final line of the list is never processed.
     for(int i=0;i<(getLi.length-1);i++)
     {text=getLi[i].substring(0,getLi[i].indexOf("\t"));
      // Each processed line must contain a tab; without one, indexOf gives -1 and substring
      // throws.
      newD= Long.valueOf(getLi[i].substring(getLi[i].indexOf("\t")+1, getLi[i].length()));
      char split= sep.charAt(0);
      // Both slash styles are mapped to the platform separator before the path is used.
      text= text.replace('/', split);
      text= text.replace('\\', split);
      // Passing Dpath with a trailing separator makes isInsideDir use Dpath itself as the base, so
      // a name like "../x" is skipped.
      try{if(!isInsideDir(Dpath+sep, text+".ndb")) continue;}  //keep the profiles inside Data
      catch(IOException ioe){continue;}
      ndb= Dpath + sep + text;
      File nf=new File(ndb+".ndb");

      File parF=nf.getParentFile();
      if(!parF.exists()) parF.mkdirs();
      // source is the temp folder holding the profile and file is its last path segment plus .ndb,
      // e.g. "a/b" on Unix gives ud/temp/a and b.ndb.
      String source= new File(ud+sep+"temp"+sep+text+".ndb").getParent();
      String file   = text.substring(text.lastIndexOf(sep)+1,text.length())+".ndb";
      FileTracker temp= new FileTracker(source,file);
      File tempf=new File(source);
      tempf.deleteOnExit();

      File test= new File(ndb+".ndb");
      String dest= test.getParent();
      FileTracker real= new FileTracker(dest,file);

      // A missing local profile counts as timestamp 0.
      if(test.exists()) oldD=test.lastModified();
      else     oldD=0;
      boolean ok=true;
      // Only an existing local file older than the listed timestamp triggers the prompt; a null or
      // empty answer cancels this profile, while a missing or newer file is copied without asking.
      if(test.exists()&&(oldD<newD))
      {OverwriteDialog aDialog= new OverwriteDialog(this,text);
       aDialog.pack();
       aDialog.setLocationRelativeTo(this);
       aDialog.setVisible(true);
       String ans=aDialog.getValidatedText();
       if((ans==null)||(ans.equals("")))  ok=false;
      }
      if(ok)
      {real.saveString(    temp.readString()    );  //copy over

       //copy also the counter
       String source2= new File(ud+sep+"temp"+sep+text+".cnt").getParent();
       String file2   = text.substring(text.lastIndexOf(sep)+1,text.length())+".cnt";
       FileTracker temp2= new FileTracker(source2,file2);
       source2= new File(ndb+".cnt").getParent();
       FileTracker real2= new FileTracker(source2,file2);
       real2.saveString(    temp2.readString()    );  //copy over

       //copy also the comments
       source2= new File(ud+sep+"temp"+sep+text+".dsc").getParent();
       file2   = text.substring(text.lastIndexOf(sep)+1,text.length())+".dsc";
       temp2= new FileTracker(source2,file2);
       source2= new File(ndb+".dsc").getParent();
       real2= new FileTracker(source2,file2);
       real2.saveString(    temp2.readString()    );  //copy over
      }
     }
     // Reached even after an unzip error, since that catch only prints the stack trace.
     pb.setValue(100);
     mb.setText("Ready");
    }
    private boolean isInsideDir(String targetDir, String name) throws IOException
    {File base = new File(targetDir.length()==0 ? "." : targetDir);
     if(!(targetDir.endsWith("/")||targetDir.endsWith(File.separator))&&(targetDir.length()>0))
     {File parent = base.getParentFile();
      base = (parent==null) ? new File(".") : parent;
     }
     // Canonical paths resolve "..", e.g. base /x/temp/ and name "../a" give /x/a, which fails the
     // prefix test.
     String basePath = base.getCanonicalPath();
     String entryPath = new File(targetDir + name).getCanonicalPath();
     // The trailing separator keeps /data from matching /database.
     if(!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
     return entryPath.startsWith(basePath);
    }
    //========================================================
    private void teamCompressor( String[] files, String datFile,String[] entries)
    {
        pb.setValue(0);
        mb.setText("Compressing data...");
      ZipOutputStream zos = null;

      FileInputStream fIS =null;
      byte[] buffer = new byte[2048];

     try
	  {File zipFile = new File(datFile);
	   FileOutputStream  FOS = new FileOutputStream(zipFile);
       BufferedOutputStream BOS = new BufferedOutputStream(FOS);
	   zos = new ZipOutputStream(BOS);

	   if(zos!=null)
	    {for (int i =0; i < files.length-1; i++)
	     {pb.setValue(i*100/files.length);
          // paintImmediately redraws the bar now instead of waiting for a repaint request to be
          // processed.
          pb.paintImmediately(0,0,pb.getWidth(), pb.getHeight());
          File entry = new File(files[i]+".ndb");
	      fIS = new FileInputStream(entry);
	      if(fIS!=null)
		  {zos.putNextEntry(new ZipEntry(entries[i]+".ndb"));
               byte[] zipBuf = new byte[buffer.length];
               while(fIS.available()>0) zos.write(zipBuf, 0, fIS.read(zipBuf));
               fIS.close();  //the next entry opens a new stream
           }
           //================================================================
           entry = new File(files[i]+".cnt");
	       fIS = new FileInputStream(entry);
	       if(fIS!=null)
		   {zos.putNextEntry(new ZipEntry(entries[i]+".cnt"));
               byte[] zipBuf = new byte[buffer.length];
               while(fIS.available()>0) zos.write(zipBuf, 0, fIS.read(zipBuf));
               fIS.close();  //the next entry opens a new stream
           }
           //================================================================
           entry = new File(files[i]+".dsc");
	       fIS = new FileInputStream(entry);
	       if(fIS!=null)
		   {zos.putNextEntry(new ZipEntry(entries[i]+".dsc"));
               byte[] zipBuf = new byte[buffer.length];
               while(fIS.available()>0) zos.write(zipBuf, 0, fIS.read(zipBuf));
               fIS.close();  //the next entry opens a new stream
           }
         }
        //================================================================
        File entry = new File(files[files.length-1]);
	    fIS = new FileInputStream(entry);
	    if(fIS!=null)
		   {zos.putNextEntry(new ZipEntry(entries[entries.length-1]));
               byte[] zipBuf = new byte[buffer.length];
               while(fIS.available()>0) zos.write(zipBuf, 0, fIS.read(zipBuf));
           }
        }
	    }catch (Throwable env)
         {System.out.println("Error in teamCompressor " + env);
          mb.setText("Compressing failed: " + env);
          return;  //the finally block still closes the streams
         }
	    finally{try{if(zos!=null) zos.close();
                    if(fIS!=null)fIS.close();
                    }catch (Exception se){System.out.println("Error " + se);}
               }

     pb.setValue(100);
     mb.setText("Ready");
    }
    //===============================================================================

    protected void buildMenus()   // Making the MENU on the top of the window
    {
        //Here the menu bar is built:
        menuBar = new JMenuBar();
        menuBar.setOpaque(true);

		//makes the 1st menu button item:
        JMenu fileMenu=buildFileMenu();
		//makes the connections menu:
        JMenu connectionsMenu=buildConnectionsMenu();
        JMenu modeMenu=buildModeMenu();
		//makes the registering menu:
        JMenu registerMenu=buildRegisterMenu();
		//makes the settings menu
        JMenu settingsMenu=buildSettingsMenu();
		//makes the help menu:
        JMenu helpMenu=buildHelpMenu();

		//adds the first menu item to the menu:
        menuBar.add( fileMenu );

		//adds the second menu item (connections) to the menu:
        menuBar.add( connectionsMenu );
		
		//adds the settings menu item to the menu:
        menuBar.add( settingsMenu);
        
        menuBar.add( modeMenu);
        

        if(registered==false)  //adds the register menu item to the menu:
        {menuBar.add( registerMenu );
        }

		//adds the help menu item to the menu:
        menuBar.add( helpMenu);

        // Installs the bar on this frame; menus built but not added, such as Register when already
        // registered, are discarded.
        setJMenuBar(menuBar);  // goes to the menu to the main Frame
    }

    private JToolBar buildToolBar()
    {JToolBar toolBar = new JToolBar();

    toolBar.setFloatable(false);    
    mb=new JTextField(30);  //message board
    mb.setEditable(false);
    mb.setText("Ready");
    toolBar.add(mb);
    memB=new JProgressBar(0,100);  //memory bar: free memory in percent
    memB.setStringPainted(true);
    toolBar.add(memB);
    memT=new JTextField(8);  //memory text
    memT.setEditable(false);
    toolBar.add(memT);
    pb=new JProgressBar(0,100);  //progress bar
    toolBar.add(pb);

 return  toolBar;
    }
    //=================================================
    private int[] readWorkList()
    {sep= System.getProperty("file.separator");
     String sd=System.getProperty("user.dir");

     Dpath=sd+sep+"Data";
     File test=new File(Dpath);
     if(!test.isDirectory()) test.mkdir();
     FileTracker set= new FileTracker(Dpath,"settings.prp");
     // settings.prp holds serverMode on the first line and serverTiming on the second; a null
     // result restores the defaults CS and 0.
     String[] sett=set.readStringArray(); //two settings stored
     if(sett!=null){ serverMode=sett[0];
                 serverTiming=sett[1];
	      } else
     {serverMode="CS";   //default is both modes (server and client)
      serverTiming="0";                   //0=only once at startup,  c = continuously
     }
      
    FileTracker bounds= new FileTracker(Dpath,"bounds.prp");
    File file=new File(Dpath+sep+"bounds.prp");
    if(file.exists())
    {String[] boundTxt=bounds.readStringArray();
     int[] bnds = new int[boundTxt.length];
     for(int k=0;k<bnds.length;k++) bnds[k] = Integer.valueOf(boundTxt[k]).intValue();
     return bnds;
    } else return null;
    }
    //=================================================


    protected JMenu buildFileMenu()
    {
        JMenu fileMenu = new JMenu( "File" );

            // Rename opens the same host dialog as Edit connection Settings, through openDocument.
            JMenuItem hostChange = new JMenuItem("Rename");
            JMenuItem hostDelete = new JMenuItem("Delete");
            JMenuItem exit = new JMenuItem("Quit");

        // Sets the mnemonics  (keys used for menu action)
        fileMenu.setMnemonic('f');
            hostChange.setMnemonic('r');
            hostDelete.setMnemonic('d');
            exit.setMnemonic('q');
        // Sets Tooltips
        fileMenu.setToolTipText("<html>Click to rename or delete a host...<br>...or leave this program</html>");
            hostChange.setToolTipText("<html>Click to <b>rename</b> a host</html>");
            hostDelete.setToolTipText("<html>Click to <b>delete</b> a host.<br><b>This cannot be undone!</b></html>");
            exit.setToolTipText("<html>Click to leave this program.<br>A current connection will be broken directly!</html>");
        // Registers listeners
            hostChange.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev) {openDocument();}});

            hostDelete.addActionListener(new ActionListener()
                                         {public void actionPerformed(ActionEvent ev) {deleteDocument();}});

            exit.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev) {closeEverything(); quit();}});

        //Add menu items to the "File" menu
        fileMenu.add(hostChange);
            fileMenu.add(hostDelete);
        fileMenu.addSeparator();
        fileMenu.add(exit);

        return fileMenu;  //adding this JMenu (first menu bar item)
    }

    protected JMenu buildConnectionsMenu()
    {
    
        JMenu connectionsMenu = new JMenu("Connections");
            // connections menu creation
            JMenuItem newHost = new JMenuItem("Create a new Connection");
        JMenuItem editConnection = new JMenuItem("Edit connection Settings");

        // Sets the mnemonics  (keys used for menu action)
        connectionsMenu.setMnemonic('c');
            newHost.setMnemonic('n');
        editConnection.setMnemonic('e');

        // Sets Tooltips
        connectionsMenu.setToolTipText("Click to create or modify host connections");
            newHost.setToolTipText("Click to set up a new host connection");
        editConnection.setToolTipText("Click to edit connection settings");

        newHost.addActionListener(new ActionListener()
                                  {public void actionPerformed(ActionEvent ev) {newDocument();}});
            editConnection.addActionListener(new ActionListener()
                                     {public void actionPerformed(ActionEvent ev) {openDocument();}});
        //Add menu items to the "Connections" menu
        connectionsMenu.add(newHost);
            connectionsMenu.add(editConnection);

        return connectionsMenu;  //adding this JMenu (second menu bar item)
    }
    
    protected JMenu buildSettingsMenu()
    {JMenu settingsMenu = new JMenu("Settings");
    //TIMERS                   
        timingMenu = new JMenu("Timing settings");
	       ButtonGroup menGr2= new ButtonGroup();

			     cbT0 = new JRadioButtonMenuItem("Run once at startup" );     
           cbTi = new JRadioButtonMenuItem("Run continously" );   
           cbT20 = new JRadioButtonMenuItem("Run every 20min" );
           cbT40 = new JRadioButtonMenuItem("Run every 40min" );  
           cbT60 = new JRadioButtonMenuItem("Run every 1h" ); 
           cbT120 = new JRadioButtonMenuItem("Run every 2h" ); 

           //================
           if(serverTiming.equals("0"))  cbT0.setSelected(true);
           if(serverTiming.equals("c"))  cbTi.setSelected(true);
           if(serverTiming.equals("20"))   cbT20.setSelected(true);
           if(serverTiming.equals("40"))   cbT40.setSelected(true); 
           if(serverTiming.equals("60"))   cbT60.setSelected(true);  
           if(serverTiming.equals("120"))   cbT120.setSelected(true);    
           
      menGr2.add(cbT0);
		  		    menGr2.add(cbTi);
           menGr2.add(cbT20);
           menGr2.add(cbT40);   
           menGr2.add(cbT60);  
           menGr2.add(cbT120); 
      
      timingMenu.add(cbT0);     
		  		    timingMenu.add(cbTi);
           timingMenu.add(cbT20);
           timingMenu.add(cbT40);   
           timingMenu.add(cbT60);  
           timingMenu.add(cbT120); 		  

    //MODE MENU
    ButtonGroup menGr1= new ButtonGroup();
    cbS = new JRadioButtonMenuItem("Run as Server" );
    cbC = new JRadioButtonMenuItem("Run as Client" );
    cbCS = new JRadioButtonMenuItem("Run as Server or Client" );      

    if (serverMode.equals("S"))
    {cbS.setSelected(true);
     // Timing is disabled in server-only mode, matching the constructor, which ignores
     // serverTiming when serverMode is S.
     timingMenu.setEnabled(false);
    }
    if (serverMode.equals("C"))  cbC.setSelected(true);
    if (serverMode.equals("CS"))  cbCS.setSelected(true);

    menGr1.add(cbS);
    menGr1.add(cbC);
    menGr1.add(cbCS);

     JMenuItem machineName = new JMenuItem("This machines name");
        settingsMenu.setMnemonic('s');
        timingMenu.setMnemonic('t');
        machineName.setMnemonic('n') ;
        settingsMenu.setToolTipText("Click to enter this programs global settings") ;
        timingMenu.setToolTipText("<html>Modify this programs timing settings.<br><b>See the manual for details!</b></html>") ;
        cbT0.setToolTipText("<html>Run this program only one time.<br><b>See the manual for details!</b></html>") ;
        cbTi.setToolTipText("<html>Run this program continously.<br><b>See the manual for details!</b></html>") ;
        cbT20.setToolTipText("<html>Run this program every 20min.<br><b>See the manual for details!</b></html>") ;
        cbT40.setToolTipText("<html>Run this program every 40min.<br><b>See the manual for details!</b></html>") ;
        cbT60.setToolTipText("<html>Run this program every 1h.<br><b>See the manual for details!</b></html>") ;
        cbT120.setToolTipText("<html>Run this program every 2h.<br><b>See the manual for details!</b></html>") ;
           
        cbS.setToolTipText("<html>Run this program as a server.<br><b>See the manual for details!</b></html>") ;
        cbC.setToolTipText("<html>Run this program as a client.<br><b>See the manual for details!</b></html>") ;
        cbCS.setToolTipText("<html>Try to run this program as a client<br>-- and if this fails, run as a server.<br><b>See the manual for details!</b></html>") ;

        // These listeners only change the fields; the ActionTimer set in the constructor is not
        // reconfigured, while later startNetwork calls and closeEverything use the new values.
        cbC.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev)
         {serverMode="C";
          timingMenu.setEnabled(true);
         }}) ;    
        cbS.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev)
         {serverMode="S";
          timingMenu.setEnabled(false);
         }}) ;
        cbCS.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev)
         {serverMode="CS";
          timingMenu.setEnabled(true);
         }}) ;    
             
           
            cbT0.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev)
         {serverTiming="0";       
         }
        }) ;    
        cbTi.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev)
         {serverTiming="c";       
         }
        }) ;    
            cbT20.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev)
         {serverTiming="20";       
         }
        }) ;    
        cbT40.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev)
         {serverTiming="40";       
         }
        }) ;    
        cbT60.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev)
         {serverTiming="60";       
         }
        }) ;
        cbT120.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev)
         {serverTiming="120";       
         }
        }) ;    
        
        machineName.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev) {openNameDialog();}});

           settingsMenu.add(timingMenu);    
           settingsMenu.addSeparator();
           settingsMenu.add(cbS);   
           settingsMenu.add(cbC);   
           settingsMenu.add(cbCS);   
           settingsMenu.addSeparator();
            settingsMenu.add(machineName); //the name of this machine

        return settingsMenu;  //adding this JMenu (third menu bar item)
    }

        protected JMenu buildModeMenu()
    {
    
        JMenu modeMenu = new JMenu("Mode");
        ButtonGroup bgr =new ButtonGroup();
        
        normalMode = new JRadioButtonMenuItem("Run in configuration mode");
        
        miniMode = new JRadioButtonMenuItem("Run in minimized mode");

        if(viewMode.equals("normal")) normalMode.setSelected(true);
        if(viewMode.equals("mini"))  miniMode.setSelected(true);      

        bgr.add(normalMode);
        bgr.add(miniMode);
        
        modeMenu.add(normalMode);
        modeMenu.add(miniMode);

        // Sets the mnemonics  (keys used for menu action)
        modeMenu.setMnemonic('m');
        normalMode.setMnemonic('n');
        miniMode.setMnemonic('i');

        // Sets Tooltips
        modeMenu.setToolTipText("<HTML>Click to switch the program viewing mode</HTML>");
        normalMode.setToolTipText("<HTML>Click to run this program in <b>configuration</b> mode.<br>This mode will allow changing the program settings<br>(in minimized mode only a minimum of information is shown<br>and no change of settings is possible).</HTML>");
        miniMode.setToolTipText("<HTML>Click to run this program in <b>minimized</b> mode.<br>This mode will not allow changing the program settings<br>(in minimized mode only a minimum of information is shown<br>and no change of settings is possible).</HTML>");

        normalMode.addActionListener(new ActionListener()
                                 {public void actionPerformed(ActionEvent ev)
                                  {changeMode("normal");}
                                 });
        miniMode.addActionListener(new ActionListener()
                                  {public void actionPerformed(ActionEvent ev)
                                   {            changeMode("mini");
                                   }
                                  });
            

        return modeMenu;  //adding this JMenu (mode menu bar item)
    }

    protected JMenu buildEditMenu()
    {
        //Second Menu--------------------------------------------------
        JMenu editMenu = new JMenu("Edit");
        JMenuItem undoItem = new JMenuItem("Undo");
        JMenuItem copyItem = new JMenuItem("Copy");
        JMenuItem cutItem = new JMenuItem("Cut");
        JMenuItem pasteItem = new JMenuItem("Paste");
        JMenuItem generalPrefsItem = new JMenuItem("Preferences...");
        // Disable everything (not available yet)
        undoItem.setEnabled(false);
        copyItem.setEnabled(false);
        cutItem.setEnabled(false);
        pasteItem.setEnabled(false);
        generalPrefsItem.setEnabled(false);
        editMenu.add(undoItem);
        editMenu.addSeparator();
        editMenu.add(cutItem);
        editMenu.add(copyItem);
        editMenu.add(pasteItem);
        editMenu.addSeparator();
        editMenu.add(generalPrefsItem);
        //Sets mnemonics for the Edit Menu
        editMenu.setMnemonic('e');
        //Sets Tool Tips for the Edit Menu
        editMenu.setToolTipText("not available yet");

        return  editMenu;
    }

    protected JMenu buildRegisterMenu()
    {
        JMenu registerMenu = new JMenu( "Register" );
            JMenuItem username= new JMenuItem("User name");
            JMenuItem regname= new JMenuItem("Register");
            username.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev) {openUserDialog();}});
            regname.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev) {openRegisterDialog();}});

        registerMenu.add(username);
            registerMenu.add(regname);

        registerMenu.setMnemonic('r');
            username.setMnemonic('u');
            regname.setMnemonic('r');

        registerMenu.setToolTipText("You must register this program!");
            username.setToolTipText("Register Your name now!");
            regname.setToolTipText("Register this program now!");
            // The Register item is enabled only if a user name was found when the menu was built.
            if(user.equals(""))regname.setEnabled(false);

        return  registerMenu;  //adding this JMenu (register menu bar item)
    }

    protected JMenu buildHelpMenu()
    {
        //Help Menu creation
        JMenu helpMenu = new JMenu("Help");
        JMenuItem aboutItem = new JMenuItem("About JMFS...");
        JMenuItem helpItem = new JMenuItem("Open Help Window");
        aboutItem.addActionListener(new ActionListener()
                                    {public void actionPerformed(ActionEvent ev) {showAboutBox();}});
            helpItem.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent ev) {openHelpWindow();}});

        // Adds menu items to the "helpMenu" menu
        helpMenu.add(aboutItem);
            helpMenu.add(helpItem);

        // Sets mnemonics for the Help Menu
        helpMenu.setMnemonic('h');
            aboutItem.setMnemonic('a');
            helpItem.setMnemonic('h');

        // Sets Tool Tips for the "About" menu item
        helpMenu.setToolTipText("<html>Click to get help!</html>");
            aboutItem.setToolTipText("<html>Click to see the product info<br>and version number.</html>");
            helpItem.setToolTipText("<html>Click to open the manual.</html>");

        return helpMenu;  //adding this JMenu (last menu bar item)
    }


    protected void buildContent()
    {
        desktop = new JDesktopPane(); //a specialized layered
        //pane to be used with JInternalFrames
        getContentPane().add(desktop);
        JToolBar toolbar = buildToolBar();
        getContentPane().add(toolbar, BorderLayout.SOUTH);

    }

    public void quit()  // CLOSE THE PROGRAM (the whole WINDOW)
    {
         // Ends the JVM at once; callers run closeEverything first so settings and dates are
         // saved.
         System.exit(0);
    }


    public void openNameDialog()
    {NameDialog gDialog= new NameDialog(this);
     gDialog.pack();
     gDialog.setLocationRelativeTo(this);
     gDialog.setVisible(true);
    }

    public void openUserDialog()
    {UserDialog dialg= new UserDialog(this);
     dialg.pack();
     dialg.setLocationRelativeTo(this);
     dialg.setVisible(true);
     String answ=dialg.getValidatedText();
     if(answ==null)return;
     else if(answ.equals("")) return;
    }

    public void openRegisterDialog()
    {
        RegDialog dialg= new RegDialog(this);
        dialg.pack();
        dialg.setLocationRelativeTo(this);
        dialg.setVisible(true);
        String answ=dialg.getValidatedText();
        if(answ==null)return;
        else if(answ.equals("")) return;
    }

    public void newDocument()
    {
        NewDialog ndDialog= new NewDialog(this);
        ndDialog.pack();
        ndDialog.setLocationRelativeTo(this);
        ndDialog.setVisible(true);
        String[] ans=ndDialog.getValidatedText();
        if(ans==null)return;
        if((ans[0]==null)||(ans[0].equals("")))return;
        if(0<ans[1].length())
        {FileTracker comment=new FileTracker(Dpath,ans[0]+".dsc");
            comment.saveString(ans[1]);
        }
        

        // A ListFrame is placed in DOCLAYER, shown, selected, then filled from Data by readData.
        ListFrame frame = new ListFrame(this);
        desktop.add(frame, DOCLAYER);
        try
        {
            frame.setTitle(ans[0]);
            frame.setVisible(true);
            Dimension dime = frame.getSize();
            frame.setSize(dime.width + 1, dime.height + 1);
            frame.setSelected(true);
            frame.readData(Dpath, ans[0]);
        } catch (java.beans.PropertyVetoException e)
        {
        }
    }

    public void deleteDocument()
    {   DeleteDialog ndDialog= new DeleteDialog(this);
        ndDialog.pack();
        ndDialog.setLocationRelativeTo(this);
        ndDialog.setVisible(true);
        String[] ans=ndDialog.getValidatedText();
        if(ans==null)return;
        
        System.out.println("got delete file "+ ans[0]);
        
        File testD=new File(Dpath+sep+ans[0]+".dsc");
        if(testD.exists())testD.delete();
        
        File testE=new File(Dpath+sep+ans[0]+".ndb");
        if(testE.exists())testE.delete();
        
        File testA=new File(Dpath+sep+ans[0]+".cnt");
        if(testA.exists())testA.delete();
        
        File testB=new File(Dpath+sep+ans[0]+".fdt");
        if(testB.exists())testB.delete();
        
        File testC=new File(Dpath+sep+ans[0]+".hst");
        if(testC.exists())testC.delete();  
        
    }
    
    public void openDocument()
    {
        String fileToOpen="";
        OpenDialog oDialog= new OpenDialog(this);
        oDialog.pack();
        oDialog.setLocationRelativeTo(this);
        oDialog.setVisible(true);
        String[] ans=oDialog.getValidatedText();
        if(ans==null)return;
        else if(ans[0]==null) return;

        fileToOpen=ans[0];
        ListFrame frame = new ListFrame(this);
        desktop.add(frame, DOCLAYER);
        try
        {
            frame.setTitle("Host Editor for: "+ fileToOpen);
            frame.readData(Dpath, fileToOpen);
            frame.setVisible(true);
            Dimension size=frame.getMinimumSize();
            frame.setSize(size);
            frame.setSelected(true);
        } catch (java.beans.PropertyVetoException e)
        {
        }
    }

    public void closeDocument(){}

    public void closeEverything() //close the toplevel Window
    {for(int i=0;i<hostV.size();i++)  //each host has a Networker of its own
     {Networker netWork=(Networker)hostV.elementAt(i);
      if((netWork!=null)&&(netWork.listCreated)&&(!(netWork.listSaved)))netWork.saveDates();
     }
     Dimension dime = Toolkit.getDefaultToolkit().getScreenSize();
     Rectangle bounds=this.getBounds();
     // Bounds are saved if the window keeps a 10/20 pixel margin or lies fully on screen, e.g. a
     // window at x=-8 that is 1936 wide on a 1920 screen fails both and is not saved.
     if(((10<bounds.x)&&(10<bounds.y)&&(bounds.width+bounds.x<dime.width-20)&&(bounds.height+bounds.y<dime.height-20))||
        ((((bounds.x<dime.width))&&(bounds.width+bounds.x<=dime.width)&&(bounds.y<dime.height)&&(bounds.height+bounds.y<=dime.height))))
     {String settingBounds=bounds.x+"\n"+bounds.y+"\n"+bounds.width+"\n"+bounds.height+"";
        FileTracker b=new FileTracker(Dpath,"bounds.prp");
        b.saveString(settingBounds);
     }

     // Mode and timing are always saved, in the two-line order readWorkList expects.
     String settingsText =serverMode+"\n"+serverTiming+"";
            FileTracker set=new FileTracker(Dpath,"settings.prp");
            set.saveString(settingsText);
    }

    //===============================================================
    protected void startNetwork()
    {boolean allreadyOpen=false;

      if(!(new File(ud+sep+"NODEBUG").exists()))
      {Component[] A=desktop.getComponentsInLayer(DOCLAYER);
      if((A!=null)&&(0<A.length))
         for(int i=0;i<A.length;i++)
         {
          if(A[i].getClass().getName().equals("LogAllFrame")) allreadyOpen=true;
         }
            
      if(!allreadyOpen)
      {doc = new LogAllFrame(this);  //make frame for all debugging and infos
       desktop.add(doc, DOCLAYER);
		 try
       {
            doc.setTitle("Network (debugging) log");
            doc.setVisible(true);
            Dimension dime = doc.getSize();
            doc.setSize(dime.width + 1, dime.height + 1);
            doc.setSelected(true);
		 } catch (java.beans.PropertyVetoException e) {}
      }
      }
      
      // File.list gives bare names, so lastIndexOf(sep) is -1 and only .ndb is cut off, e.g.
      // office.ndb gives office.
      String[] files=new File(Dpath).list();
      String text="";
      if(lig==null) lig=new Vector();
      for(int i=0; i<files.length; i++)
      {
        if(files[i].endsWith(".ndb"))
        { int indx=files[i].lastIndexOf(sep);
         text=files[i].substring(indx+1,files[i].length()-4);
         //=========================================================================
         System.out.println("\nJMFS starting hostName " + text);
         // A ListGenerator is started only once per name and kept in lig for pairing with
         // networkers.
         if(!(listExists(text)))
         {ListGenerator tl= new ListGenerator(text);
          tl.start();
          lig.addElement(tl);
         }

         // A known host whose Networker is not running gets a new Networker at the same index in
         // hostV; a running one is left alone.
         if (hostExists(text) )
         {
            //=========================================================================
            for(int r=0; r<hostV.size(); r++)
            if(((Networker)hostV.elementAt(r)).name.equals(text)) //file (== hostname)
            {if (!((Networker)hostV.elementAt(r)).isRunning)
             {netWork= new Networker( this,Dpath, text,serverMode, serverTiming);

                int o=findListGeneratorIndex(text);
                if(o>=0) netWork.setListGenerator( (ListGenerator) lig.elementAt(o));
                netWork.start();
			       netWork.addNetListener(this);
			       hostV.setElementAt(netWork,r);
			       System.out.println("restartNetworker started Thread!!!");
             }
             // Any value at or above hostV.size() ends the search after the first name match.
             r=hostV.size()+35; //this stops the searching
            }
            //=========================================================================

         } else //put up the Networker machinery:
         {netWork= new Networker(this, Dpath, text,serverMode, serverTiming);
          int o=findListGeneratorIndex(text);
                if(o>=0) netWork.setListGenerator( (ListGenerator) lig.elementAt(o));
          netWork.start();
          netWork.addNetListener(this);
          hostV.addElement(netWork);
         }
        }
      }
    }
    
    private boolean hostExists(String name)
    {for(int i=0; i<hostV.size();i++)
     {if(((Networker) hostV.elementAt(i)).name.equals(name))
      {return true;
      }
     }
     return false;
    }

    private boolean listExists(String name)
    {for(int i=0; i<lig.size();i++)
     {if(((ListGenerator) lig.elementAt(i)).name.equals(name))
      {return true;
      }
     }
     return false;
    }
    
    private int findListGeneratorIndex(String name)
    {for(int i=0; i<lig.size();i++)
     {if(((ListGenerator) lig.elementAt(i)).name.equals(name))
      {return i;
      }
     }
     return -1;
    }
    
    private void restartNetworker(String name)
    {for(int i=0; i<hostV.size();i++)
     {if(((Networker)hostV.elementAt(i)).name.equals(name))
      {if(!((Networker) hostV.elementAt(i)).isRunning)
       {((Networker) hostV.elementAt(i)).start();
        System.out.println("restartNetworker started Thread!!!");
       }
       return;
      }
     }
    }
    //===============================================================
    public void infoText(String text)
    {if(doc!=null)doc.infoText(text);
    }
    //===============================================================
    public void openHelpWindow()
    {openHelpWindow("toc.html");
    }
    
    public void openHelpWindow(String page)
    {JMFSHelp docF= new JMFSHelp();
     desktop.add(docF, DOCLAYER);
	  try
        {docF.setVisible(true);
         docF.setSelected(true);
         URL url = new URL("file:" + ud + sep + "help" + sep + lang + sep + page);
         docF.activateURL(url);
	   } catch (java.beans.PropertyVetoException e) {}
     catch (java.net.MalformedURLException x) {}
    }
    
    public void showAboutBox()
    {JOptionPane.showMessageDialog(this, ABOUTMSG, "About JMFS", JOptionPane.INFORMATION_MESSAGE);
    }


    public void actionPerformed(ActionEvent ev)
    {
    }

  private void changeMode(String mode)
  {FileTracker firstRun =new FileTracker(ud,"mode");  //stores the viewing mode
   firstRun.saveString(mode);
  }
  
  public void run()      //repaints the frame once per second
  {
      while(true)
      {repaint();
       try{Thread.sleep(1*1000);}catch(InterruptedException e){ }
      }
  }
  
}
