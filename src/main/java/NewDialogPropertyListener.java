/*
 * Checks a "Create" choice made in a NewDialog's option pane. It copies the project, file name and
 * description into a new three-entry array on the dialog. It then either hides the dialog, or
 * shows an error and resets the pane's value so the dialog stays open. Any value other than
 * "Create" just hides the dialog.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Validates the project, file name and description entered in a NewDialog.
 */
class NewDialogPropertyListener implements PropertyChangeListener {
     
    /**
     * Each Create click reads the current contents of these components, so edits made after
     * construction are picked up.
     */
    private final JComboBox projectBox;
    private final JTextField fileNameField;
    private final JTextArea descriptionArea;
    private final NewDialog dialog;
     
    /**
     * The argument order matters: jcb supplies the project, jtf the file name and jta the
     * description.
     */
    NewDialogPropertyListener(NewDialog dialog, JComboBox jcb, JTextField jtf, JTextArea jta) {
       this.dialog = dialog;
         this.projectBox = jcb;
         this.fileNameField = jtf;
         this.descriptionArea = jta;
    }

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		// Only value changes from this dialog's own pane count, and only while it is shown.
		if (dialog.isVisible() && (e.getSource() == dialog.optionPane)
			&& (prop.equals(JOptionPane.VALUE_PROPERTY) ||
				prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))){

				Object value = dialog.optionPane.getValue();
                  
				// The resets below fire this listener again with UNINITIALIZED_VALUE, and
				// returning here keeps that event from being read as a choice.
				if (value == JOptionPane.UNINITIALIZED_VALUE) {
					// ignore reset
					return;
				}
                     
                // Options are Strings, so a window close (an Integer CLOSED_OPTION) fails this
                // test and goes to the final branch.
                if (value.equals("Create")) {

                    // The project is the combo box's selected item, cast to String. The dialog's own
                    // array holds two entries: this listener needs three.
                    dialog.ps = new String[3];
                    dialog.ps[0] = (String) projectBox.getSelectedItem();
                    dialog.ps[1] = fileNameField.getText();
                    dialog.ps[2] = descriptionArea.getText();

             // getSelectedItem gives null when nothing is selected, and a one-character name such
             // as "a" fails as well.
             if(dialog.ps[0] == null || dialog.ps[0].length() < 2) {
						JOptionPane.showMessageDialog(dialog,
							"Sorry, the project\n"
							+ dialog.ps[0] + "\n"
							+ "is not valid.\n"
							+ "Please enter a valid project name.",
							"Try again", JOptionPane.ERROR_MESSAGE);
							// Resetting the value lets the same button fire again, because an
							// unchanged value raises no property change.
							dialog.ps[0] = null;
                        //reset
                        dialog.optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                                           
           }else if ( dialog.ps[1].length() < 2 ) {
						JOptionPane.showMessageDialog(dialog,
                        "Sorry, the file name\n"
                        + dialog.ps[1] + "\n"
                        + "is not valid.\n"
                        + "Please enter a valid file name.",
                        "Try again", JOptionPane.ERROR_MESSAGE);
                        // The file name is checked only after the project passed, e.g. project
                        // "ab" with file "x" leaves ps[0] as "ab" and ps[1] null.
                        dialog.ps[1] = null;
                        //reset
                        dialog.optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                     
					  } else {    
                        //we're done; dismiss the dialog
                          dialog.setVisible(false);          
                              }   
                      
                } else { //user closed dialog or clicked cancel
                    // Cancel or close leaves ps as the last Create wrote it.
                    dialog.setVisible(false);
					}      

				}
			}
		}
