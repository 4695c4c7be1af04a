/*
 * Daemon thread that shows a registration reminder over the frame: the first after one minute,
 * then one every thirty minutes. The wording depends on whether a user name is known.
 */
import javax.swing.JOptionPane;

/**
 * Reminds the user to register: a minute after the start, then every half hour.
 */
class UserTimer extends Thread {
  private JMFSFrame af = null;
  private boolean userKnown = false;

  public UserTimer(JMFSFrame af) {
    this.af = af;
    // As a daemon, the thread does not keep the program running once all other threads have ended.
    setDaemon(true);
  }

  public void setUser(boolean userKnown) {
    this.userKnown = userKnown;
  }

  public void run() {
    long wait = 60000;
    while (true) {
      try {
        // If the sleep is interrupted, the reminder simply shows early.
        sleep(wait);
      } catch (InterruptedException e) {
        System.out.println("UserTimer: " + e);
      }
      String todo = "Please enter Your name under Register > User name.";
      if (userKnown) todo = "Please register it under Register > Register.";
      JOptionPane.showMessageDialog(af, "This program is UNREGISTERED.\n" + todo,
          "JMFS is unregistered", JOptionPane.WARNING_MESSAGE);
      wait = 30 * 60000;
    }
  }
}
