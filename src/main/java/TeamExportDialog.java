/*
 * Shows each subdirectory of the Data folder under the working directory as a project branch, with
 * the ".ndb" files inside it as leaves, beside an editable description area. Each tree selection
 * stores the selected paths as "parent<sep>node" strings in fPath. It also loads the node's ".dsc"
 * description through a FileTracker, first saving the text left from the previous non-root
 * selection. Export writes non-empty text to the current description file and hides the dialog,
 * while Cancel or close sets fPath to null. The caller reads fPath through getValidatedText.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog showing all projects and their files as a tree, together with an
 * editable description, to select project files for a team export.
 */
class TeamExportDialog extends JDialog {

	private String typedText = null;
   /**
    * iPath and iFile name the description file of the latest non-root selection; showInfoString
    * sets them and Export writes there.
    */
   private String Dpath = "", iPath = "", iFile = "";
   private String sep = "";
   private String ud = "";
   /**
    * Holds one entry per selected tree path; it is null before any selection and after Cancel.
    */
   private String[] fPath = null;
   private String[] ps = null;
   private String[] os = null;
   private FileTracker projects = null;
   private FileTracker opened = null;
   /**
    * Points at the description file currently shown, so its text can be saved before the next
    * selection replaces it.
    */
   private FileTracker iftr;

   private JOptionPane optionPane;
   private JTextArea textArea = null;

	public TeamExportDialog(Frame aFrame) {
		super(aFrame, true);
		setTitle("Export an existing project");
      setResizable(false);
		setModal(true);

		ps = new String[3];
// >>>> get & set paths <<<<<
		sep = System.getProperty("file.separator");
		ud = System.getProperty("user.dir");
		Dpath = ud + sep + "Data";
		File dataDirList = new File(Dpath);
		String[] dataFiles = dataDirList.list();
		if (dataFiles == null) dataFiles = new String[0];  // no Data directory: no projects

//counting the project directories
		int itemnos = 0;
		// Only directories count as projects; plain files directly in Data are ignored.
		for (int i = 0; i < dataFiles.length; i++) {
			if (new File(Dpath + sep + dataFiles[i]).isDirectory()) {
				itemnos +=1;
			}
		}

		// With no projects, the constructor returns before any component or listener exists, so
		// the dialog has no content and fPath stays null.
		if (0 == itemnos) {
			return;
		}

		String[] oldHosts = new String[1];
		if (0 < itemnos) {
			oldHosts = new String[itemnos];
		}
		int j = 0;
		// The second pass uses the same isDirectory test as the count, so exactly itemnos slots
		// get filled.
		for (int i = 0; i < dataFiles.length; i++) {
			if (new File(Dpath + sep + dataFiles[i]).isDirectory()) {
				oldHosts[j] = dataFiles[i];
				j += 1;
			}
		}

// >>>>>>>>>> now the GUI Definition....<<<<<<<<<<

// ***********************************
// create the tree by hand  step by step
// ***********************************
//first an empty root node
		DefaultMutableTreeNode root =	new DefaultMutableTreeNode("Analyze Projects");
      DefaultMutableTreeNode leaf = null;
      DefaultMutableTreeNode branch = null;

//Creation of the tree nodes happens here...

		for (int i = 0; i < oldHosts.length; i++) {
		// oldHosts is still the project list without extensions.
				branch = new DefaultMutableTreeNode(oldHosts[i]);


            File projectDir = new File(Dpath + sep + oldHosts[i]);
            String[] fileList = projectDir.list();

            String proName = "";
            // Only ".ndb" files become leaves; the text is the name up to the first ".ndb", e.g.
            // "net.ndb" gives "net".
            for (int m = 0; m < fileList.length; m++) {
               if (new File(Dpath + sep + oldHosts[i] + sep + fileList[m]).isFile()) {
                  if (fileList[m].endsWith(".ndb")) {

                  proName = fileList[m].substring(0, fileList[m].indexOf(".ndb"));
                  leaf = new DefaultMutableTreeNode(proName);
					 branch.add(leaf);
					}
				}
			}
        // A project without ".ndb" files is still added, and having no children it reports
        // isLeaf() true in the listener below.
        root.add(branch);
     }

		// now a tree with root, branches and leafs
		final JTree tree = new JTree(root);
		// Several nodes may be selected at once, so fPath can hold more than one entry.
		tree.getSelectionModel().setSelectionMode
              (TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);


       tree.addTreeSelectionListener(new TreeSelectionListener() {
	       public void valueChanged(TreeSelectionEvent e) {
		      // The last selected component is null when the selection has just been cleared.
		      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		      if (node == null) return;

				TreePath[] paths = tree.getSelectionModel().getSelectionPaths();
				fPath = new String[paths.length];
				for (int i=0; i<paths.length; i++) {
					// For example, leaf "net" under project "alpha" gives "alpha" + sep + "net",
					// branch "alpha" gives "Analyze Projects" + sep + "alpha", and the root alone
					// gives "Analyze Projects".
					fPath[i] = (paths[i].getPathCount() < 2 ? "" // the root has no parent
						: paths[i].getPathComponent(paths[i].getPathCount()-2).toString() + sep)
						+ paths[i].getPathComponent(paths[i].getPathCount()-1).toString();
				}
	         if (node.isLeaf()) {
	         	showInfoString(e.getPath(), true);
		      } else {
				// fPath already holds the branch path, so an Export after this message still hides
				// the dialog.
				JOptionPane.showMessageDialog(TeamExportDialog.this,
					"Sorry,\n"
					+"You cannot select entire projects --\n"
					+"please select data files.\n ",
					"Try again", JOptionPane.ERROR_MESSAGE);
                        //reset
                 optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                                           
	         // For a branch, the description is read from Data itself, named after the project.
	         showInfoString(e.getPath(), false);
		      }
	       }
	    });	
		
		// >>>> right side

		textArea = new JTextArea(20, 20);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setToolTipText("This is a short info about the project or project file. It can "
			+"be edited right here...");
		tree.setToolTipText ("This is a list of all projects that can be expanded "
			+"to a list of all project files...");
      	JScrollPane treeScrollPane = new JScrollPane(tree);
      	JScrollPane textScrollPane = new JScrollPane(textArea);
	   JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
						                               textScrollPane, treeScrollPane);

		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(.5);
      //Size the tree pane like the text area
      treeScrollPane.setMinimumSize(textArea.getMinimumSize());
		treeScrollPane.setPreferredSize(textArea.getPreferredSize());

		//Create an array of the text and components to be displayed.
		Object[] array = 
			{"Please expand a project and select a project file to export to a team:", 
			 splitPane};
		Object[] options = {"Export", "Cancel"};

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
				public void windowClosing(WindowEvent we) {

					// The Integer CLOSED_OPTION fails the "Export" test and takes the cancel
					// branch.
					optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
				}
		});

//Register an event handler that reacts to option pane state changes.
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();

				// Any property change of the pane reaches here, and the value alone decides what
				// happens.
				if (isVisible()	&& (e.getSource() == optionPane)) {
					Object value = optionPane.getValue();

					if (value == JOptionPane.UNINITIALIZED_VALUE) {
						// ignore reset

						return;
					}

					if (value.equals("Export")) {
						if(fPath != null) {

							String body = textArea.getText();
							// Writes to the description file chosen by the latest showInfoString
							// call.
							FileTracker ift = new FileTracker(iPath, iFile);
							// Empty text is not written, so an existing description file is left
							// as it was.
							if (null != body && !body.equals("")) {
								ift.saveString(body);
							}
							setVisible(false);
						}
						// This is a separate test rather than an else; after the hide above fPath
						// is still non-null, so it is skipped.
						if(fPath == null){

						JOptionPane.showMessageDialog(TeamExportDialog.this,
							"Sorry,\n"
							+ "there is no\n"
							+ "project file selected.\n"
							+"Please select a file name.",
							"Try again", JOptionPane.ERROR_MESSAGE);
                        //reset
                 			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                 		}
           	} else { //user closed dialog or clicked cancel
					
               	// Clearing fPath makes getValidatedText return null, and the reset lets the same
               	// button fire on a later showing.
               	fPath = null;
					optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
					setVisible(false);
					}

				}
			}
		});
	}

   	/**
   	 * Returns the fPath array itself, or null when nothing was selected or the dialog was
   	 * cancelled.
   	 */
   	public String[] getValidatedText() { 
   		return fPath; 
    	}

    /**
     * Puts the description of tp's last node into the text area: a leaf reads project/file.dsc,
     * any other node reads Data/name.dsc.
     */
    private void showInfoString(TreePath tp, boolean isLeaf) {
   		// The root path has one component; it gets fixed help text, and the previous text is
   		// neither saved nor is iftr replaced.
   		if(tp.getPathCount() < 2) {
   			String rootInfo= "\n" + "This is the root of all projects.\n"
   				+ "You must select a project,\nexpand it and select a project file.\n\n"
   				+ "To create a new project or file\n"
   				+ "cancel this dialog\n"
   				+ "and select 'New' from the 'File' menu.";
   			textArea.setText(rootInfo);
   			return;
   		} else if(null != iftr && 0 < textArea.getText().length()){
   			// save the description of the previous selection
   			iftr.saveString(textArea.getText());
   		} 

   		// project name
		String projectName = tp.getPathComponent(tp.getPathCount()-2).toString();
   		// file name
   		String fileName = tp.getPathComponent(tp.getPathCount()-1).toString();
			//getting out the path to the project
			iPath = Dpath;
			iFile = "";
			// With root, "alpha", "net" and isLeaf true, iPath becomes Data/alpha and iFile
			// "net.dsc"; with root and "alpha" it is Data with "alpha.dsc".
			if(isLeaf) {
				iPath = Dpath + sep + projectName;
				iFile = fileName + ".dsc";
			} else {
				iPath = Dpath;
				iFile = fileName + ".dsc";
			}
			// The old tracker is replaced only after its text was saved above, so this order keeps
			// edits from going to the new file.
			iftr = new FileTracker(iPath, iFile);

			String sAnsw = iftr.readString();
			if (null != sAnsw) {
				textArea.setText(sAnsw);
			} else { 
				// Clearing the area when nothing is read keeps the previous text from showing and
				// later being saved under this file.
				textArea.setText("");
			}			
    }

}
