/**
 * Thread reading a given number of bytes from a Networker and passing
 * them on as debug output.
 */
class ReadRemoteList extends Thread{

	int len = 0;
	Networker n = null;
	String s = ""; 

	public ReadRemoteList(Networker n, int len) {
		this.len = len;
		this.n = n;
	}

	public void run() {
		
		// new String(byte[]) decodes with the platform default charset. The text stays in s after
		// run ends.
		s = new String(n.readBytes(len));
		n.debug(s,false);
		
	}

}
