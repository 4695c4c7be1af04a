/*
 * Shows a modal dialog listing the connection profiles found as .ndb files in the Data folder of
 * the working folder, and records the one chosen for deletion. The profile names are the file
 * names without their four-character ".ndb" ending, so "office.ndb" is listed as "office". The
 * dialog only reports the choice through getValidatedText and deletes nothing itself; the result
 * is null unless Delete was pressed while a name was selected.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog that lets the user choose the connection profile to delete.
 */
class DeleteDialog extends JDialog {

    private String[] ps = null;

    /** [0] is the chosen profile; null after Cancel or closing. */
    public String[] getValidatedText() { return ps; }

    public DeleteDialog(JMFSFrame aFrame) {
        super(aFrame, true);
        setTitle("Delete connection profile");

        String sep = System.getProperty("file.separator");
        // list() gives null when the Data folder is missing or cannot be read; the loop's null
        // check then leaves the list empty instead of failing.
        String[] dataFiles = new File(System.getProperty("user.dir") + sep + "Data").list();
        Vector hosts = new Vector();
        for (int i = 0; dataFiles != null && i < dataFiles.length; i++) {
            if (dataFiles[i].endsWith(".ndb"))
                hosts.addElement(dataFiles[i].substring(0, dataFiles[i].length() - 4));
        }
        final JList profils = new JList(hosts);
        profils.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        Object[] array = {"Please select the connection to delete:", new JScrollPane(profils),
                          "This cannot be undone!"};
        Object[] options = {"Delete", "Cancel"};
        // The initial value options[1] makes Cancel the preselected button, so a plain Enter does
        // not delete.
        final JOptionPane optionPane = new JOptionPane(array, JOptionPane.WARNING_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, options, options[1]);
        setContentPane(optionPane);

        optionPane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Delete with no selection, Cancel and closing all leave ps null, and the dialog
                // hides in every case.
                if ("Delete".equals(e.getNewValue()) && profils.getSelectedValue() != null) {
                    ps = new String[1];
                    ps[0] = (String) profils.getSelectedValue();
                }
                setVisible(false);
            }
        });
    }
}
