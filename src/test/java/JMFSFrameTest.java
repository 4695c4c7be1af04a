/*
 * JUnit checks of the configuration window. They cover start-up, saving settings and window bounds
 * on close, the machine-name dialog, the log window and the help window. Each case begins from the
 * folder returned by TestSupport.newUserDir, and the files the frame writes are checked below that
 * folder. Modal dialogs are opened through invokeLater so the check can go on finding and pressing
 * their buttons.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class JMFSFrameTest {

  @Test
  public void startCreatesFoldersMenusAndToolbar() throws Exception {
    File dir = TestSupport.newUserDir();
    // With no mode file in the folder, main opens the configuration frame and starts its own
    // thread and a MemoryWatcher.
    JMFS.main(new String[0]);
    JMFSFrame frame = (JMFSFrame) TestSupport.window("example-soft - JMFS");
    assertTrue(new File(dir, "Data").isDirectory());
    assertTrue(new File(dir, "temp").isDirectory());
    assertTrue(new File(dir, "help/en_US").isDirectory());
    // The .ver file must hold exactly JMFSFrame.version, with no line end.
    assertEquals(JMFSFrame.version, new FileTracker(dir.getPath(), ".ver").readString());
    String menus = "";
    JMenuBar bar = frame.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) menus += bar.getMenu(i).getText() + " ";
    // The helper item() depends on this order: index 2 is Settings.
    assertEquals("File Connections Settings Mode Register Help ", menus);
    assertNotNull(frame.memB);
    assertNotNull(frame.memT);
    assertNotNull(frame.pb);
    frame.dispose();
  }

  @Test
  public void settingsAndBoundsAreSavedOnCloseAndRestoredAtStart() throws Exception {
    File dir = TestSupport.newUserDir();
    JMFSFrame frame = new JMFSFrame();
    item(frame, 2, "Run as Server").doClick();
    ((JMenu) item(frame, 2, "Timing settings")).getItem(3).doClick();   // every 40 min
    frame.setBounds(40, 50, 400, 300);
    for (String host : new String[] {"h1", "h2"}) {   // each host's Networker saves its dates
      Networker net = new Networker(frame, dir + "/Data", host, "C", "0");
      // listCreated with an empty list is enough for closeEverything to write each host's .fdt
      // file.
      net.listCreated = true;
      net.fileList = new java.util.Vector();
      frame.hostV.addElement(net);
    }
    frame.closeEverything();
    // The first line holds the server choice ("S" after Run as Server) and the second the timing.
    assertEquals("S\n40", new FileTracker(dir + "/Data", "settings.prp").readString());
    assertTrue(new File(dir, "Data/h1.fdt").exists() && new File(dir, "Data/h2.fdt").exists());

    JMFSFrame again = new JMFSFrame();
    // A new frame reads back the bounds and menu choices that the first one saved.
    assertEquals(new Rectangle(40, 50, 400, 300), again.getBounds());
    assertTrue(item(again, 2, "Run as Server").isSelected());
    assertTrue(((JMenu) item(again, 2, "Timing settings")).getItem(3).isSelected());
  }

  @Test
  public void machineNameIsAskedOnANewInstallAndSavedWhenValid() throws Exception {
    File dir = TestSupport.newUserDir();
    JMFSFrame frame = new JMFSFrame();
    // The dialog is modal, so it is opened later on the event thread and the check goes on to find
    // its field.
    SwingUtilities.invokeLater(frame::openNameDialog);
    JTextField field = TestSupport.find(TestSupport.window("Enter this machines name"), JTextField.class, 0);
    assertEquals("", field.getText());
    // "a b" holds a space and "x" has one character, so both must be refused.
    for (String wrong : new String[] {"a b", "x"}) {
      field.setText(wrong);
      TestSupport.refused("Enter this machines name", "Enter");
    }
    assertTrue(!new File(dir, "Data/me").exists());
    field.setText("gamma");
    TestSupport.press("Enter this machines name", "Enter");
    // Saving happens on the event thread, so the file is polled until it holds the name.
    TestSupport.waitUntil("Data/me", () -> "gamma".equals(new FileTracker(dir + "/Data", "me").readString()));
  }

  @Test
  public void logWindowShowsTheExchangeAndSavesItToDisk() throws Exception {
    File dir = TestSupport.newUserDir();
    JMFSFrame frame = new JMFSFrame();
    frame.acT.join(10000);   // startNetwork opens the log window
    frame.infoText("SEND: PING");
    JButton save = TestSupport.find(frame.doc, JButton.class, 0);
    // Steps through the buttons by index until the one labelled "Save Log To Disk" is found.
    for (int i = 1; !"Save Log To Disk".equals(save.getText()); i++) save = TestSupport.find(frame.doc, JButton.class, i);
    save.doClick();
    File[] logs = dir.listFiles((d, name) -> name.endsWith(".log"));
    assertEquals(1, logs.length);
    // The log ends with the platform line separator after the single entry.
    assertEquals("SEND: PING" + System.getProperty("line.separator"), new FileTracker(dir.getPath(), logs[0].getName()).readString());
  }

  @Test
  public void helpWindowShowsTheTableOfContents() throws Exception {
    File dir = TestSupport.newUserDir();
    JMFSFrame frame = new JMFSFrame();
    new File(dir, "help/en_US").mkdirs();
    new FileTracker(dir + "/help/en_US", "toc.html").saveString("<html><body>Connections help</body></html>");
    SwingUtilities.invokeAndWait(frame::openHelpWindow);
    JEditorPane page = TestSupport.find(frame.desktop, JEditorPane.class, 0);
    // setPage can load HTML in the background, so the text is polled.
    TestSupport.waitUntil("the page", () -> page.getText().contains("Connections help"));
  }

  static JMenuItem item(JMFSFrame frame, int menu, String text) {
    JMenu m = frame.getJMenuBar().getMenu(menu);
    for (int i = 0; i < m.getItemCount(); i++)
      if (m.getItem(i) != null && m.getItem(i).getText().equals(text)) return m.getItem(i);
    // Throwing AssertionError makes a missing menu item fail the check.
    throw new AssertionError("no menu item " + text);
  }
}
