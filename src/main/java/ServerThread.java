/**
 * Low priority thread that wakes up once a second while it is active.
 */
class ServerThread extends Thread {

    private Networker n = null;

	protected boolean isActive = true;

	public ServerThread(Networker n) {
		this.n = n;
	}

    public void run() {
	
	// Priority 2 lies between Thread.MIN_PRIORITY (1) and Thread.NORM_PRIORITY (5).
	setPriority(2);

	while(isActive) {

		if (n.isIdentified) {
		}
		// An interrupt is only logged. The loop ends only once isActive is false.
		try {
			sleep(1000);
		} catch (InterruptedException e) {
			System.out.println("ServerThread: " + e);
		}
		}
	}
}
