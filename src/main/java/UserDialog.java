import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for the user's name and saves it as line 0 of Data/.reg, keeping the
 * key in line 1.
 */
class UserDialog extends JDialog {

    private String typedText = null;

    /** The saved name, or null when nothing was saved. */
    public String getValidatedText() { return typedText; }

    public UserDialog(JMFSFrame aFrame) {
        super(aFrame, true);
        setTitle("Enter Your user name");

        String sep = System.getProperty("file.separator");
        final FileTracker reg = new FileTracker(System.getProperty("user.dir") + sep + "Data", ".reg");
        // null when .reg is missing or empty; every use below checks for that.
        final String[] regData = reg.readStringArray();

        final JTextField textField = new JTextField(20);
        if ((regData != null) && !regData[0].equals("YOUR NAME HERE")) textField.setText(regData[0]);
        Object[] array = {"Please enter Your name:", textField, "...then press Enter."};
        Object[] options = {"Enter", "Close"};
        final JOptionPane optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, options, options[0]);
        setContentPane(optionPane);

        // Setting the pane's value fires the same property change a click on Enter would.
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optionPane.setValue("Enter");
            }
        });

        optionPane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                Object value = optionPane.getValue();
                // Resetting the value after a refusal fires this listener once more with
                // UNINITIALIZED_VALUE; that event is ignored here.
                if (value == JOptionPane.UNINITIALIZED_VALUE) return;
                if (value.equals("Enter")) {
                    String name = textField.getText().trim();
                    // as in NameDialog: at least 2 characters and no space
                    if ((name.length() < 2) || (0 <= name.indexOf(" "))) {
                        textField.selectAll();
                        JOptionPane.showMessageDialog(UserDialog.this, "Sorry, the name\n" + name + "\n"
                                + "is not valid.\nPlease enter Your name.", "Try again",
                                JOptionPane.ERROR_MESSAGE);
                        // Without this reset the value would stay "Enter" and a second press would
                        // fire no change.
                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                        return;
                    }
                    String[] lines = {name, ""};
                    if (regData != null && 1 < regData.length) lines[1] = regData[1];
                    // For "gamma" with no key, the file becomes "gamma\n\n"; readStringArray later
                    // drops only the final empty piece and gives {"gamma", ""}.
                    reg.saveStringArray(lines);
                    typedText = name;
                }
                // Close reaches this line too, hiding the dialog with typedText left null.
                setVisible(false);
            }
        });
    }
}
