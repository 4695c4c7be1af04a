import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for the name and a short description of a new
 * connection profile.
 */
class NewDialog extends JDialog {

	protected String typedText = "";

	protected String typedText2 = "";

	private String Dpath = "";
	//store path to data directory

	String[] ps;
	private String[] ds;
	JOptionPane optionPane;

	/** Returns an array of the text the user entered. */
	public String[] getValidatedText() { return ps; }

	/**
	 * Creates the reusable dialog.
	 * @param aFrame the owner frame
	 */
	public NewDialog(Frame aFrame) {
		super(aFrame, true);
		setTitle("Create a new connection profile");

		// ps holds the entered name and the description. getValidatedText returns this same array,
		// so after a rejected name ps[0] is null.
		ps = new String[2];

		// >>>> get & set paths <<<<<
		String sep = System.getProperty("file.separator");
		String ud = System.getProperty("user.dir");
		Dpath = ud + sep + "Data";
		File dataDirList = new File(Dpath);
		String[] dataFiles = dataDirList.list();
		if (dataFiles == null) dataFiles = new String[0];  // no Data folder: no profiles

		//counting the profile files
		int itemnos = 0;
		// Two passes over the listing: the first sizes the array, the second fills it. Both must
		// use the same isFile and ".ndb" test, or j and itemnos drift apart.
		for (int i = 0; i < dataFiles.length; i++) {
			System.out.println("File " + dataFiles[i]);
			if (new File(Dpath + sep + dataFiles[i]).isFile()) {
				if (dataFiles[i].endsWith(".ndb")) {
					itemnos = itemnos + 1;
					System.out.println("FoundFile " + dataFiles[i]);
				}
			}
		}

		// The placeholder stays only when there is no profile file. It lacks ".ndb", so the loop
		// below skips it and hosts has length 0, matching itemnos.
		String[] oldHosts = {"DefaultServerConfiguration"};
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
		System.out.println("\nnumber of Files " + j);

		// >>>> collect the existing profile names for the duplicate check.
		// ************************************
		// note that the names in hosts end with ".ndb" !!!!
		// ************************************
		j = 0;
		String[] hosts = new String[itemnos];
		for (int i = 0; i < oldHosts.length; i++) {
			if (oldHosts[i].endsWith(".ndb")) {
				hosts[j] = oldHosts[i];
				j = j + 1;
			}
		}

// >>>>>>>>>> now the GUI Definition....<<<<<<<<<<
		final JTextField textField = new JTextField(20);
		final JTextArea textArea = new JTextArea(5, 20);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
//Create an array of the text and components to be displayed.
		Object[] array = {"Please enter the Server-Name:", textField, "", "You might also", "enter a short description here", textArea};

//Create an array specifying the number of dialog buttons
// and their text.
		Object[] options = {"Create", "Cancel"};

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
			// Routes the close box through the option pane's value, so closing is handled by the
			// same listener as Cancel.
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

							// Resetting the value to UNINITIALIZED_VALUE below fires this listener
							// again, and returning here keeps the reset from counting as a button
							// press. The reset also lets the same button fire a change when it is
							// pressed again.
							if (value == JOptionPane.UNINITIALIZED_VALUE) {
								//ignore reset
								return;
							}

							// Only the "Create" string accepts. Closing the window sets an
							// Integer, which falls through to the cancel branch.
							if (value.equals("Create")) {

								ps[0] = textField.getText();
								ps[1] = textArea.getText();

// A name of 0 or 1 characters is rejected and the dialog stays open.
if (ps[0].length() < 2) {
//text was invalid = too short
									JOptionPane.showMessageDialog(NewDialog.this,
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
									// now check for doubles
									for (int i = 0; i < hosts.length; i++) {
										// Names in hosts keep their extension, so ".ndb" is
										// appended to the typed name: "office" matches
										// "office.ndb". The comparison is case-sensitive.
										if (hosts[i].equals(ps[0] + ".ndb")) {
											JOptionPane.showMessageDialog(NewDialog.this,
											"Sorry, the HostName\n"
											+ ps[0] + "\n"
											+ "already exists!\n"
											+ "Please enter a valid NEW host name.",
											"Try again",
											JOptionPane.ERROR_MESSAGE);
											ps[0] = null;
											//reset
											optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
											// Leaves at the first duplicate so the dialog is not
											// hidden below.
											return;
										}
									}

	// now we can safely set it visible=false finish the dialog.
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
