import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog showing the registration name and its key code and accepting
 * the registration key.
 */
class RegDialog extends JDialog {

	protected String typedText = "";
	protected String typedText2 = "";

   	private String Dpath = "";
   	private String[] ps = null;
   	private FileTracker projects = null;
   	private JOptionPane optionPane;


 /** Returns the text the user entered. */
	public String getValidatedText() { return typedText; }

	/**
	 * Creates the reusable dialog.
	 *
	 */
	public RegDialog(Frame aFrame) {
		super(aFrame, true);
		setTitle("Register the program");


// >>>> get & set paths via FileTracker Objects <<<<<
		String sep = System.getProperty("file.separator");
		String ud = System.getProperty("user.dir");
		Dpath = ud + sep + "Data" + sep;
		projects = new FileTracker(Dpath, ".reg");
		ps = new String[2];

		// The stored array replaces the two-slot array created just above.
		ps = projects.readStringArray();
		// A name under 4 characters is replaced by the placeholder, and the key code is then
		// computed from the placeholder.
		if (ps[0].length() < 4) {
         ps[0] = "YOUR NAME HERE"; 
     	}
     	
		// Only the first 24 characters count, so two longer names that share them give the same
		// key code.
		int regChack = ps[0].length();
		if (regChack > 24) {
			regChack = 24;
		}
		long regChar = 0;
// key code derived from the first 24 characters of the name
        for (int i = 0;i < regChack;i++) {
          // Each char is cast to a signed byte, so codes above 127 wrap negative: 'é' (233)
          // becomes -23 and contributes 278 times its weight. Example: 'A' (65) at index 0 adds
          // (255 - 65) * 20020216 = 3803841040.
          regChar += (long) (255 - (byte)ps[0].charAt(i)) * (i + 20020216);
        }  
        // ps[1] holds the key code for display until a typed key overwrites it.
        ps[1] = "" + regChar + "";
	
		final String name = ps[0];
		final String keyCode = ps[1];
 // >>>>>>>>>> now the GUI Definition....<<<<<<<<<<
		 final JTextField textField = new JTextField(20);
		 final JTextField myAnsw = new JTextField(20);
		 
		//Create an array of the text and components to be displayed.
		Object[] array = 
			{"This program will be registered for:", name, 
			 "Against this name and the key code", keyCode,
			 "You will receive Your registration key,\n"
			 + "which You enter here:",
			 textField};

		//Create an array specifying the number of dialog buttons
		// and their text.
		Object[] options = {"Enter", "Close"};
		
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
				public void windowClosing(WindowEvent we){
					optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
				}
		});

		//Register an event handler that puts the text into the option pane.
		textField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Pressing Return in the field acts like the Enter button. Because the value
					// is reset after every Enter, each press fires a change.
					optionPane.setValue("Enter");
				}
		});
		
		//Register an event handler that reacts to option pane state changes.
		optionPane.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();

				if (isVisible()	&& (e.getSource() == optionPane) &&
					(prop.equals(JOptionPane.VALUE_PROPERTY) ||
					prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))){
					
					Object value = optionPane.getValue();
                  
					if (value == JOptionPane.UNINITIALIZED_VALUE) {
						// ignore reset
						return;
					}
					if (value.equals("Enter")) {
         				
         				typedText = textField.getText();
         				// A key under 6 characters is rejected without saving.
         				if (typedText.length() < 6) {
         				textField.selectAll();
                        JOptionPane.showMessageDialog(RegDialog.this,
                        		"Sorry, the number\n"
                        			+ textField.getText()  + "\n" 
                        			+ "is to short.\n"+ "Please enter the correct number.",
                        			"Try again", JOptionPane.ERROR_MESSAGE);
                        typedText = null;
                        //reset
                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);   
              			} else {
         					// The typed key replaces the key code in ps[1], and the name and key
         					// are saved together. The dialog stays open afterwards, and only Close
         					// or the close box hides it.
         					ps[1] = typedText;
              			
              				projects.saveStringArray(ps);
                        textField.selectAll();
                        JOptionPane.showMessageDialog(RegDialog.this,
                        		"Ok, if the registration number\n"
                        			+ textField.getText()  + "\n" 
                        			+ "is correctly set,\n"+ "You can close this dialog.\n"
                        			+ "After the next programstart\n all functions "+ "are available.",
                        			"Registartion number entered", JOptionPane.INFORMATION_MESSAGE);
                        // After any Enter, typedText is null again, so getValidatedText returns
                        // null.
                        typedText = null;
                        //reset
                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);   
              
              				} 
                      
                		} else { //user wants to close dialog or clicked cancel
                           setVisible(false);
                       }
                    }
                }
            });
    }
	
}
