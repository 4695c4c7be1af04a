/*
 * Shows a modal question asking whether an existing, older file may be replaced by the imported
 * one. The answer is reported through getValidatedText.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal dialog that asks whether an existing file may be overwritten.
 */
class OverwriteDialog extends JDialog {

    private String typedText = null;

    /** "yes" when the file may be overwritten, else null. */
    public String getValidatedText() { return typedText; }

    public OverwriteDialog(JMFSFrame aFrame, String name) {
        super(aFrame, true);
        setTitle("Overwrite?");

        Object[] options = {"Overwrite", "Keep"};
        final JOptionPane optionPane = new JOptionPane("The existing file\n" + name + "\n"
                + "is older than the one imported.\nOverwrite it?", JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, options, options[1]);
        setContentPane(optionPane);

        optionPane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Keep and closing the window both leave typedText null, and the dialog hides
                // either way.
                if ("Overwrite".equals(e.getNewValue())) typedText = "yes";
                setVisible(false);
            }
        });
    }
}
