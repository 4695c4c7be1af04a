/**
 * The start: opens the window of the mode saved in the file "mode" of the working folder.
 */
public class JMFS {
  public static void main(String[] args) {
    String mode = new FileTracker(System.getProperty("user.dir"), "mode").readString();
    // trim lets "mini" followed by a newline count; any other or missing content opens the
    // configuration window.
    if ((mode != null) && mode.trim().equals("mini")) {
      new JMFSminiFrame().setVisible(true);
      return;
    }
    JMFSFrame frame = new JMFSFrame();
    frame.setVisible(true);
    // The frame is also a Runnable and runs on its own thread.
    new Thread(frame).start();
    new MemoryWatcher(frame).start();
  }
}
