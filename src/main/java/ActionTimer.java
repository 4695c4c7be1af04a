/**
 * Starts the network of the main frame at once and, when it runs continously, again every
 * given number of minutes (startNetwork restarts only the Networkers that are not running).
 */
class ActionTimer extends Thread {
  private JMFSFrame af = null;
  private boolean continously = false;
  private int minutes = 10;

  public ActionTimer(JMFSFrame af) {
    this.af = af;
  }

  public void setContinously(boolean continously, int minutes) {
    this.continously = continously;
    this.minutes = minutes;
  }

  public void run() {
    af.startNetwork();
    while (continously) {
      try {
        // The long literal makes the product a long, so a large minute count cannot overflow int;
        // 10 minutes sleeps 600000 ms.
        sleep(minutes * 60000L);
      } catch (InterruptedException e) {
        // An interrupt only cuts the current wait short; the network is started again and the loop
        // goes on while continously holds.
        System.out.println("ActionTimer: " + e);
      }
      af.startNetwork();
    }
  }
}
