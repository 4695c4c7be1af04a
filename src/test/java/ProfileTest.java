/*
 * JUnit checks of connection profiles. A profile filled in through ListFrame is saved to its .hst,
 * .ndb, .dsc and .cnt files and read back by a new editor. deleteDocument removes every file of
 * the chosen profile and none of another, and does nothing after Cancel. The open and new-profile
 * dialogs must still appear when the Data folder has been removed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProfileTest {

  @Test
  public void profileSavedThroughListFrameIsReadBack() throws Exception {
    File dir = TestSupport.newUserDir();
    JMFSFrame frame = new JMFSFrame();
    frame.acT.join(10000);
    String data = dir + File.separator + "Data";
    ListFrame editor = new ListFrame(frame);
    // readData shows a modal notice for a profile that does not exist yet, so another thread
    // presses its first button to let the call return.
    new Thread(() -> { try { TestSupport.press("Empty file", 0); } catch (Exception e) { } }).start();
    editor.readData(data, "office");   // a new profile: the notice, then one placeholder row
    assertEquals(1, editor.dataModel.getRowCount());
    editor.dataModel.setValueAt("RW", 0, 0);
    editor.dataModel.setValueAt("/home/a", 0, 1);
    editor.dataModel.setValueAt("/srv/a", 0, 2);
    editor.actionPerformed(new ActionEvent(editor, 0, "addRow"));
    editor.dataModel.setValueAt("RWS", 1, 0);
    editor.dataModel.setValueAt("/home/b", 1, 1);
    editor.dataModel.setValueAt("/srv/b", 1, 2);
    String[] host = {"localhost", "47000", "mine", "his", ""};
    // The editor's five text fields are filled in their order on screen with the host values.
    for (int i = 0; i < 5; i++) TestSupport.find(editor, JTextField.class, i).setText(host[i]);
    TestSupport.find(editor, JTextArea.class, 0).setText("the office machine");
    editor.actionPerformed(new ActionEvent(editor, 0, "save"));

    FileTracker hst = new FileTracker(data, "office.hst");
    // The file is polled, since saving may complete after actionPerformed returns.
    TestSupport.waitUntil("office.hst", () -> hst.readString() != null);
    // The empty fifth field is saved as "*".
    assertEquals("localhost\n47000\nmine\nhis\n*\n", hst.readString());
    // Each table row becomes one tab-separated line.
    assertEquals("RW\t/home/a\t/srv/a\nRWS\t/home/b\t/srv/b\n", new FileTracker(data, "office.ndb").readString());
    assertEquals("the office machine", new FileTracker(data, "office.dsc").readString());
    assertEquals(3, new FileTracker(data, "office.cnt").readStringArray().length);

    ListFrame again = new ListFrame(frame);
    again.readData(data, "office");
    // A new editor finds both rows and the description again.
    assertEquals(2, again.dataModel.getRowCount());
    assertEquals("/srv/b", again.dataModel.getValueAt(1, 2));
    assertEquals("his", TestSupport.find(again, JTextField.class, 3).getText());
    assertEquals("the office machine", TestSupport.find(again, JTextArea.class, 0).getText());
  }

  @Test
  public void deleteRemovesTheChosenProfileOnly() throws Exception {
    File dir = TestSupport.newUserDir();
    JMFSFrame frame = new JMFSFrame();
    frame.acT.join(10000);
    // Each profile gets one file per extension, so deletion can be checked for all five.
    String[] ext = {".dsc", ".ndb", ".cnt", ".fdt", ".hst"};
    for (int i = 0; i < ext.length; i++) {
      new FileTracker(dir + "/Data", "gone" + ext[i]).saveString("x");
      new FileTracker(dir + "/Data", "kept" + ext[i]).saveString("x");
    }
    // The delete dialog is modal, so it is opened later on the event thread.
    SwingUtilities.invokeLater(frame::deleteDocument);
    java.awt.Window cancelled = TestSupport.window("Delete connection profile");
    TestSupport.press("Delete connection profile", "Cancel");
    TestSupport.waitUntil("Cancel to close the dialog", () -> !cancelled.isShowing());
    // Running an empty task on the event thread waits for the work queued after the dialog closed,
    // so the file check below sees its result.
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(new File(dir, "Data/gone.ndb").exists());

    SwingUtilities.invokeLater(frame::deleteDocument);
    JList list = TestSupport.find(TestSupport.window("Delete connection profile"), JList.class, 0);
    // Both .ndb files appear in the list, as "gone" and "kept".
    assertEquals(2, list.getModel().getSize());
    list.setSelectedValue("gone", false);
    TestSupport.press("Delete connection profile", "Delete");
    TestSupport.waitUntil("gone.ndb deleted", () -> !new File(dir, "Data/gone.ndb").exists());
    for (int i = 0; i < ext.length; i++) {
      // Every file of "gone" is removed, and every file of "kept" stays.
      assertTrue(!new File(dir, "Data/gone" + ext[i]).exists());
      assertTrue(new File(dir, "Data/kept" + ext[i]).exists());
    }
  }

  @Test
  public void connectionDialogsOpenWithoutTheDataFolder() throws Exception {
    File dir = TestSupport.newUserDir();
    JMFSFrame frame = new JMFSFrame();
    frame.acT.join(10000);
    for (File f : new File(dir, "Data").listFiles()) f.delete();
    // Removes the Data folder itself, so the dialogs below find no profile files at all.
    new File(dir, "Data").delete();
    SwingUtilities.invokeLater(frame::openDocument);
    TestSupport.refused("Open connection profile", "Open");   // the box is empty
    java.awt.Window open = TestSupport.window("Open connection profile");
    TestSupport.press("Open connection profile", "Cancel");
    TestSupport.waitUntil("Cancel to close the dialog", () -> !open.isShowing());
    SwingUtilities.invokeLater(frame::newDocument);
    java.awt.Window create = TestSupport.window("Create a new connection profile");
    TestSupport.press("Create a new connection profile", "Cancel");
    TestSupport.waitUntil("Cancel to close the dialog", () -> !create.isShowing());
  }
}
