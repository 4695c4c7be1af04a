import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog that lets the user select an existing connection profile.
 */
class OpenDialog extends JDialog {

    protected String typedText = "";
    protected String typedText2 = "";

    private String Dpath = "";
    //store path to data directory

    private String[] ps;
    private String[] ds;
    private JOptionPane optionPane;

    /** Returns an array of the text the user entered. */
    public String[] getValidatedText() { return ps; }

    /**
     * Creates the reusable dialog.
     * @param aFrame the owner frame
     */
    public OpenDialog(Frame aFrame) {
        super(aFrame, true);
        setTitle("Open connection profile");

  // ps[0] receives the selected profile name and ps[1] the description text.
  ps = new String[2];


// >>>> get & set paths <<<<<
        String sep = System.getProperty("file.separator");
        String ud = System.getProperty("user.dir");
        Dpath = ud + sep + "Data";
        File dataDirList = new File(Dpath);
        String[] dataFiles = dataDirList.list();
        if (dataFiles == null) dataFiles = new String[0];  // no Data directory: no profiles

//counting the profile files
        int itemnos = 0;
        // This is the same count-then-fill scheme as in the new-profile dialog. Both passes need
        // the same filter so that j ends equal to itemnos.
        for (int i = 0; i < dataFiles.length; i++) {
            if (new File(Dpath + sep + dataFiles[i]).isFile()) {
                if (dataFiles[i].endsWith(".ndb")) {
                    itemnos = itemnos + 1;
                }
            }
        }

        // The placeholder is used only when no ".ndb" file exists. It has no extension, so it
        // never reaches hosts, which then has length 0 and leaves the combo box empty.
        String[] oldHosts = { "DefaultServerConfiguration" };
        if (0 < itemnos) {
            oldHosts = new String[itemnos];
        }
        int j = 0;
        for (int i = 0; i < dataFiles.length; i++) {
            if (new File(Dpath + sep + dataFiles[i]).isFile()) {
                if (dataFiles[i].endsWith(".ndb")) {
                    oldHosts[j] = dataFiles[i];
                    j += 1;
                }
            }
        }

// >>>> now build the list of profile names.
// ************************************
// note that oldHosts end with ".ndb" !!!!
// ************************************
        j = 0;
        String[] hosts = new String[itemnos];
        for (int i = 0; i < oldHosts.length; i++) {
            // Names are cut at the last dot, so inner dots stay: "a.b.ndb" becomes "a.b". Unlike
            // the new-profile dialog, the names offered here carry no extension.
            if (oldHosts[i].endsWith(".ndb")) {
// getting everything except the extension
                hosts[j] = oldHosts[i].substring(0, oldHosts[i].lastIndexOf("."));
                j = j + 1;
            }
        }

// >>>>>>>>>> now the GUI Definition....<<<<<<<<<<

       final JComboBox profils = new JComboBox(hosts);
       // The box is not editable, so only names found in the Data directory can be chosen.
       profils.setEditable(false);
       final JTextField textField = new JTextField(20);
       final JTextArea textArea = new JTextArea(5, 20);
       textArea.setLineWrap(true);
       textArea.setWrapStyleWord(true);


 //Create an array of the text and components to be displayed.

       Object[] array = {"Please select the Server-Name:", profils, " ", "Here is a short server description:", textArea};

 
//Create an array specifying the number of dialog buttons
//and their text.
       Object[] options = {"Open", "Cancel"};

//Create the JOptionPane.
       optionPane = new JOptionPane(array,
 									 JOptionPane.QUESTION_MESSAGE,
                                   	JOptionPane.YES_NO_OPTION,
                                   	null,
                                   	options,
                                   	options[0]);

//Make this dialog display it.
       setContentPane(optionPane);
       
       
//Handle window closing correctly.
       setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
       addWindowListener(new WindowAdapter() {
           // Turns the close box into a value change so the listener below handles it like Cancel.
           public void windowClosing(WindowEvent we) {
        	   /*
        	    * Instead of directly closing the window,
        	    * we're going to change the JOptionPane's
        	    * value property.
        	    */
               optionPane.setValue(new Integer(
                                       JOptionPane.CLOSED_OPTION));
           }
       });

//Register an event handler that reacts to option pane state changes.
       optionPane.addPropertyChangeListener(
           new PropertyChangeListener() {
               public void propertyChange(PropertyChangeEvent e) {
                   String prop = e.getPropertyName();

                   if (isVisible()
                    && (e.getSource() == optionPane)
                    && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
                        prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                       Object value = optionPane.getValue();

                       // Resetting to UNINITIALIZED_VALUE fires this listener again, and that
                       // reset must not count as a press.
                       if (value == JOptionPane.UNINITIALIZED_VALUE) {
                           //ignore reset
                           return;
                       }

                       // Only the "Open" string accepts. "Cancel" and the Integer set on window
                       // close both hide the dialog.
                       if (value.equals("Open")) {

                      	ps[0] = (String) profils.getSelectedItem();
                      	ps[1] = textArea.getText();
                      	
                      	
                      	// No name (an empty box) or one under 2 characters keeps the dialog open and
                      	// sets ps[0] to null.
                      	if(ps[0] == null || ps[0].length() < 2){
                      	//text was invalid = too short
                            JOptionPane.showMessageDialog(OpenDialog.this,
                                "Sorry, the HostName\n"
                                + ps[0] + "\n"
                                + "is not valid.\n"
                                + "Please enter a valid host-name.",
                                "Try again",
                                JOptionPane.ERROR_MESSAGE);
              			ps[0] = null;
                        //reset
                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                                           
           				} else {
  					  
    //we're done; dismiss the dialog
                            setVisible(false);
                            
  				  }
                         
                       } else { //user closed dialog or clicked cancel
                           setVisible(false);
                       }
                    }
                }
            });
    }
}
