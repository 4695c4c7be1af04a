import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Helpers of the tests: a fresh working folder, bounded waits and the driving of dialogs. */
class TestSupport {

  /** A new empty folder that becomes user.dir, as the folder that holds JMFS.jar. */
  static File newUserDir() throws IOException {
    File dir = Files.createTempDirectory("jmfs").toFile();
    // This must be set before a JMFSFrame is made, because the tests look for its Data folder
    // under this directory.
    System.setProperty("user.dir", dir.getPath());
    return dir;
  }

  static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
    // It polls every 50 ms for at most 60 s. fail throws, so a caller never continues past a
    // timeout.
    long end = System.currentTimeMillis() + 60000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      Thread.sleep(50);
    }
  }

  /** The showing dialog or frame of that title. */
  static Window window(String title) throws InterruptedException {
    final Window[] found = new Window[1];
    waitUntil("window " + title, () -> {
      for (Window w : Window.getWindows()) {
        // Only dialogs and frames have titles. Other windows get "" and can match only an empty
        // title. When several showing windows match, the last one returned by getWindows is kept.
        String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
        if (w.isShowing() && title.equals(t)) found[0] = w;
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** The n-th component of that type below c, depth first. */
  static <T> T find(Container c, Class<T> type, int n) {
    // n counts from 0. The counter is shared across branches, so counting runs depth first over
    // the whole tree, with a matching container counted before its children.
    int[] left = {n};
    Component hit = search(c, type, left);
    if (hit == null) fail("no " + type.getSimpleName() + " #" + n);
    return type.cast(hit);
  }

  private static Component search(Container c, Class<?> type, int[] left) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && left[0]-- == 0) return child;
      if (child instanceof Container) {
        Component hit = search((Container) child, type, left);
        if (hit != null) return hit;
      }
    }
    return null;
  }

  /** Presses an option of the JOptionPane of the window with that title, later on the event thread. */
  static JOptionPane press(String title, Object option) throws Exception {
    JOptionPane pane = find(window(title), JOptionPane.class, 0);
    // This returns before the press takes effect, so callers must wait for its outcome.
    SwingUtilities.invokeLater(() -> pane.setValue(option));
    return pane;
  }

  /** Presses that option of a dialog that refuses the entry: its message is closed and the dialog stays. */
  static void refused(String title, Object option) throws Exception {
    JOptionPane pane = press(title, option);
    // This closes the message with option 0, then waits for the pane to be reset, which is taken
    // to mean the dialog stayed open.
    press("Try again", 0);
    waitUntil("the dialog to stay", () -> pane.getValue() == JOptionPane.UNINITIALIZED_VALUE);
  }

  /** The first of four free ports in a row, for the four sockets of a Networker. */
  static int freePorts() throws IOException {
    for (int tries = 0; tries < 50; tries++) {
      int port;
      // Port 0 lets the system pick a free port. The socket is closed at once, and the next three
      // ports are probed the same way.
      try (ServerSocket s = new ServerSocket(0)) {
        port = s.getLocalPort();
      }
      // This keeps port+3 inside the port range: 65531 gives at most 65534.
      boolean free = port < 65532;
      for (int i = 1; i < 4 && free; i++) {
        try (ServerSocket s = new ServerSocket(port + i)) {
          free = true;
        } catch (IOException e) {
          free = false;
        }
      }
      if (free) return port;
    }
    throw new IOException("no four free ports in a row");
  }
}
