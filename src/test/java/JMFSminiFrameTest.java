/*
 * JUnit check of the minimized mode, started through JMFS.main with "mini" in the mode file. It
 * verifies that there is one Networker per profile and that a second startNetwork leaves running
 * ones alone. It also checks that a reported state reaches the label and that the Mode menu writes
 * "normal".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import org.junit.Test;

public class JMFSminiFrameTest {

  @Test
  public void minimizedModeRunsOneNetworkerAProfileAndShowsItsState() throws Exception {
    File dir = TestSupport.newUserDir();
    String data = dir + "/Data";
    new File(data).mkdirs();
    new FileTracker(data, "settings.prp").saveString("S\n0");
    for (String host : new String[] {"one", "two"}) {
      // One tab-separated profile line: the rights, the local folder and a remote path.
      new FileTracker(data, host + ".ndb").saveString("RW\t" + dir + "\t/far\n");
      new FileTracker(data, host + ".hst").saveStringArray(
          new String[] {"127.0.0.1", "" + TestSupport.freePorts(), "p", "q", "127.0.0.1"});
    }
    new FileTracker(dir.getPath(), "mode").saveString("mini");
    JMFS.main(new String[0]);
    JMFSminiFrame mini = null;
    // Picks the showing minimized frame out of all frames in the process.
    for (Frame f : Frame.getFrames()) if (f instanceof JMFSminiFrame && f.isShowing()) mini = (JMFSminiFrame) f;
    assertEquals(2, mini.hostV.size());
    Networker one = (Networker) mini.hostV.elementAt(0);
    TestSupport.waitUntil("the Networker to run", () -> one.isRunning);
    mini.startNetwork();   // running Networkers are not started again
    // The same object must stay in slot 0, which shows the running Networker was not replaced.
    assertTrue(one == mini.hostV.elementAt(0));

    one.iconMessage("getFile");
    assertEquals("getFile", mini.state.getText());

    // Item 0 of the Mode menu is "Run in configuration mode".
    mini.getJMenuBar().getMenu(0).getItem(0).doClick();   // Run in configuration mode
    assertEquals("normal", new FileTracker(dir.getPath(), "mode").readString());
    mini.dispose();
  }
}
