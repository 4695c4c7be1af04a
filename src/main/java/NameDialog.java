/*
 * Modal dialog that asks for this machine's name, prefilled from the first string
 * projects.readStringArray returns for the key "me" under the Data folder. The Enter button, the
 * Enter key in the field and the window close box all set the option pane's value, and one
 * property listener decides what follows. A trimmed name of at least two characters with no '*'
 * and no space goes to projects.saveString and the dialog hides; anything else shows an error and
 * stays open.
 */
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

class NameDialog extends JDialog {
	/**
	 * Set to the trimmed entry while the listener checks it, then set to null on both the error
	 * and the save path, so it stays "" only if Enter never passed.
	 */
	protected  String typedText = "";
	protected  String typedText2 = "";
    private  String Dpath = "";
    private  String ps[] = null;
    private  FileTracker projects = null;    
    
    public String getValidatedText() {
        return typedText;
    }

    private  JOptionPane optionPane;

    public  NameDialog(Frame aFrame)
    {
        // Modal: a caller's setVisible(true) blocks until the listener calls setVisible(false).
        super(aFrame, true);

        setTitle("Enter this machines name");

        final JTextField textField = new JTextField(20);
        Object[] array = {"Please enter this machines name:", textField, "...then press Enter."};
        
        String separator = System.getProperty("file.separator");
  	    String BinPath  = System.getProperty("user.dir");
  	    // With user.dir /home/u and separator /, Dpath becomes /home/u/Data/.
  	    this.Dpath = BinPath+separator+"Data"+separator;
  	     
   	    this.projects = new FileTracker( this.Dpath, "me" );
   	    this.ps = this.projects.readStringArray();
   	    
   	    // On a new install there is no Data/me yet: readStringArray gives null, the field stays empty.
   	    if (this.ps != null) textField.setText(this.ps[0]);

        Object[] options = {"Enter", "Close"};
        optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
                                     JOptionPane.YES_NO_OPTION,
                                     null,
                                     options,
                                     options[0]);
        setContentPane(optionPane);

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(
            new WindowAdapter() {
		                public void windowClosing(WindowEvent we)
		                {
		                    /* Instead of directly closing the window,
		                      we're going to change the JOptionPane's
		                      value property. */
		                    optionPane.setValue(new Integer(
		                                        JOptionPane.CLOSED_OPTION));
		                }
            }
        );

        textField.addActionListener(new ActionListener() {
    		        public void actionPerformed(ActionEvent e)
    		        {
    		            // Sets the same value the Enter button sets, so both take the validation
    		            // path.
    		            optionPane.setValue("Enter");
    		        }
            }
        );

        optionPane.addPropertyChangeListener(new PropertyChangeListener()
        {
        	    public void propertyChange(PropertyChangeEvent e)
        	    {
        	      String prop = e.getPropertyName();
        	      if (isVisible()
        	          && (e.getSource() == optionPane)
        	          && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
        	              prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)))
        	      {
        	        Object value = optionPane.getValue();

        	        // Returning here keeps the reset after a rejected name from being handled, and
        	        // lets the next Enter count as a change.
        	        if (value == JOptionPane.UNINITIALIZED_VALUE) return;

        	        if (value.equals("Enter"))
        	        {
        	           typedText =   textField.getText();
        	           typedText =   typedText.trim();
        	           // Rejects, e.g., "a" (length 1), "pc*" and "my pc" (space at index 2);
        	           // after trim a space can only sit past index 0.
        	           if( (typedText.length() < 2) ||
        	        	     ( 0 <= typedText.indexOf("*") ) ||
        	        	     ( 0 < typedText.indexOf(" ") ) )
        	        	{
        	        	   textField.selectAll();
        	               JOptionPane.showMessageDialog(NameDialog.this, "Sorry, the name\n"+
        	                    textField.getText() + "\n" +
        	                    "is not valid.\nPlease enter the correct name.",
        	                    "Try again",
        	                    JOptionPane.ERROR_MESSAGE);
            	              typedText = null;
            	              optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        	        	}
        	        	else
        	        	{
        	        	   projects.saveString(typedText);
                           typedText = null;
                           // This re-enters the listener while still visible; the Integer is not
                           // "Enter", so the else branch hides the dialog.
                           optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
                           setVisible(false);
        	             }
        	     }
            else
        	        { //user closed dialog or clicked cancel          
        	        	setVisible(false);
        	    }
        	 }
    	 }
    });
  }
}
