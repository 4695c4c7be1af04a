import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class UserDialogTest {

  @Test
  public void userNameLandsInRegKeepingTheKeyLine() throws Exception {
    File dir = TestSupport.newUserDir();
    JMFSFrame frame = new JMFSFrame();   // writes the placeholder .reg
    assertTrue(JMFSFrame.ABOUTMSG.contains("UNREGISTERED"));
    FileTracker reg = new FileTracker(dir + "/Data", ".reg");
    reg.saveStringArray(new String[] {"YOUR NAME HERE", "12345"});
    SwingUtilities.invokeLater(frame::openUserDialog);
    JTextField field = TestSupport.find(TestSupport.window("Enter Your user name"), JTextField.class, 0);
    assertEquals("", field.getText());
    field.setText("x");
    TestSupport.refused("Enter Your user name", "Enter");
    field.setText("Tester");
    TestSupport.press("Enter Your user name", "Enter");
    TestSupport.waitUntil("the name in line 0, the key kept", () -> "Tester\n12345\n".equals(reg.readString()));
    // The name "Tester" with key 12345 must still leave a new frame unregistered.
    assertFalse(new JMFSFrame().registered);
  }
}
