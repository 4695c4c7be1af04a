/*
 * Shows a table of matching file or directory paths plus host connection settings, loads both from
 * four data files, and writes them back. The constructor builds three stacked panels: the table,
 * the host fields with a description area, and the Save/Cancel buttons. readData must run after
 * construction; it splits the tab-separated files into the parallel caption, type and width arrays
 * and the column count `tabs`, then replaces the table model. actionPerformed dispatches on action
 * commands, and its two-click column edits share state through `actionMode`. saveData joins the
 * table and fields back into tab-separated text and writes them on a background thread.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//
// Internal frame for editing the synchronize list and the host data.
//
public class ListFrame extends JInternalFrame implements 
      InternalFrameListener, TableModelListener, ActionListener, ItemListener, Runnable {

   /**
    * `dataModel` is created in buildTablePanel and replaced by readData, which also attaches the
    * new model to `table`.
    */
   JTable table;       JScrollPane scrollpane;      UniversalDataModel dataModel;
   JButton addButton;  JButton cngButton;           
   JButton aRowB;  JButton aColB;  JButton dColB;  JButton cColB;  JButton uDoB;
         
   /**
    * `openFrameCount` is shared by every instance; it numbers the title and cascades the frame's
    * position by `offset` pixels per open frame.
    */
   static int openFrameCount = 0;   static final int offset = 15;

   private int rows = 0;         private Vector dataV = null;     private Vector ve = null;       private Vector vc = null;
   /**
    * One tracker per file, all created in readData from the same base name. saveData writes
    * through them, so it needs readData to have run first.
    */
   private FileTracker ftr1 = null;    private FileTracker ftrc1 = null;   private FileTracker ftrd1 = null;
   private FileTracker ftrh1 = null;  
   private String fileName = "";    private String Dpath = "";
   private String sep = "";         private String ud = "";
   private JTextField[][] tableRow;    private int startRow = 0;
   private String[][] dataA = null;         private String name = "";
   private String  pName = "";      private JProgressBar pb = null;
   private JTextField tf1;           private JTextField tf2;    private JTextField tf3;  private JTextField tf4;  private JTextField tf5;
   private double qMin = 0;          private double qMax = 0;
   private JComboBox cbCnt;
   private JComboBox cbExpPe;        private JComboBox cbExpEp;
   private String[] daType = {"Nothing", "Numerical", "Text", "Date"};
   private String[] cbExpType = {"1", "2", "3", "4", "5"};
   private ButtonGroup bgFt;
   private JRadioButton rbFta;  private JRadioButton rbFtl;  private JRadioButton rbFtp;
   private JRadioButton rbFtep; private JRadioButton rbFtpe; 
   private JTextField tfCap;    private JTextField tfRow;
   /**
    * Remembers the first click of a two-click column edit: "aC" for add, "cC" for change, "dC" for
    * delete. "dummy" or "done" means no edit is pending.
    */
   private String actionMode = "dummy";
   private JTextArea textArea = null;
   private JList argL;         private String[] argS;
   private String delta = "\u0394";  private String sigma = "\u03C3";
   private String eFileName = "";   private String infoS;
   /**
    * Parallel arrays indexed by column; `capsS` and `typeS` are kept at length `tabs` whenever
    * columns are added or removed.
    */
   private String[] typeS;  private String[] capsS;  private String[] widthS;
   /**
    * Number of table columns, derived from the tab count of the type line; it bounds every
    * per-column loop in reading, saving and column editing.
    */
   private int tabs;
   //--------------------------------------------------------
   protected JMFSFrame af;

   /**
    * The frame is resizable, closable, maximizable and iconifiable. Each new frame raises the
    * shared counter before it is titled and placed.
    */
   public ListFrame(JMFSFrame af) {
      super("",true,true,true,true);
      this.af = af;
      openFrameCount++;
      // With two frames already open the counter becomes 3, so the title is "Synchronize List 3".
      setTitle("Synchronize List " + (openFrameCount));
      //
      // Frame icon
      String slash = System.getProperty("file.separator");
      // The icon is loaded from an Icons folder under the working directory, not from the
      // classpath.
      String jHome = System.getProperty("user.dir");
      String ic = jHome + slash + "Icons" + slash + "Open.gif";
      this.setFrameIcon(new ImageIcon(ic)); 
      //
      JPanel cp = new JPanel();  cp.setBorder(new EmptyBorder(10,10,10,10));
      GridBagLayout gbagLayout = new GridBagLayout();
      GridBagConstraints gbagConstr = new GridBagConstraints();
      gbagConstr.fill = GridBagConstraints.HORIZONTAL;
      cp.setLayout(gbagLayout);
      // The tables box
      JPanel pTab = buildTablePanel();
      // The three panels go into rows 0, 1 and 2 of a single column; the horizontal fill stretches
      // each one to the widest panel.
      gbagConstr.gridx = 0;  gbagConstr.gridy = 0;
      gbagLayout.setConstraints(pTab, gbagConstr);
      cp.add(pTab);
      // The options box
      JPanel pOpt = buildOptionsPanel();
      gbagConstr.gridx = 0;  gbagConstr.gridy = 1;
      gbagLayout.setConstraints(pOpt, gbagConstr);
      cp.add(pOpt);
      // The button box
      JPanel pSel = buildButtonPanel();
      gbagConstr.gridx = 0;  gbagConstr.gridy = 2;
      gbagLayout.setConstraints(pSel, gbagConstr);
      cp.add(pSel);
      //
      setContentPane(cp);    pack();
      // The third open frame is placed at (45, 45), cascading from the frames before it.
      setLocation( offset*openFrameCount, offset*openFrameCount );
      // The packed size is grown by 10 pixels each way, and that same size is also set as the
      // minimum, so the user can enlarge the frame but not shrink it below its packed layout.
      setSize( new Dimension(( getSize().width +10),( getSize().height+10) ) );
      setMinimumSize( new Dimension(( getSize().width +10),( getSize().height+10) ) );
      pTab.requestFocus();
      // ---------------------------------
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      addInternalFrameListener(this);  
      // The listener is attached to the model made in buildTablePanel; readData later swaps in a
      // different model instance.
      dataModel.addTableModelListener(this); 
   }

   /**
    * Builds the table with an empty placeholder model. Single-cell selection is the default
    * editing mode, which the column commands temporarily switch to column selection.
    */
   private JPanel buildTablePanel() {
      JPanel tpn = new JPanel();
      tpn.setLayout(new BorderLayout(10,10));
      tpn.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),
             "The file or directory list:"));
      tpn.setToolTipText("Enter the file pathes for matching files on both machines.");
      dataModel = new UniversalDataModel();
      table = new JTable(dataModel); 
      table.setPreferredScrollableViewportSize( new Dimension(600,160) );
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.setCellSelectionEnabled(true);        table.setRowSelectionAllowed(false);
      table.setColumnSelectionAllowed(false);  
      table.setRowHeight(22);
      // With auto-resize off, column widths come only from the preferred widths set in readData,
      // and the scroll pane's always-visible horizontal bar handles overflow.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.setToolTipText("Enter the file pathes for matching files on both machines.");
      // Locking column order keeps view indices equal to model indices, so `getSelectedColumn()`
      // can index `capsS` and `typeS` and the model directly.
      table.getTableHeader().setReorderingAllowed(false);
      scrollpane = new JScrollPane(table);   
      scrollpane.setMinimumSize(new Dimension( 500,180 ) );
      scrollpane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
      tpn.add(scrollpane);
      return tpn;
   }
   /**
    * Lays out the host settings in a grid. Columns 1, 3 and 5 hold blank labels as spacers,
    * columns 2 and 4 hold label and field pairs, and column 6 holds the description area.
    */
   private JPanel buildOptionsPanel() {
      JPanel op = new JPanel();
      op.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),
             "The host data:") );
      op.setToolTipText("<html>Configure the host here!<br>(See  details in the manual).");
      //
      GridBagLayout gbagLayout = new GridBagLayout();
      GridBagConstraints gbagConstr = new GridBagConstraints();
      op.setLayout(gbagLayout);
      gbagConstr.fill = GridBagConstraints.HORIZONTAL;
      // One constraints object is reused for every component, so each setting stays in force until
      // it is changed again.
      gbagConstr.ipadx = 10;
      // ---------------------
      JLabel label1 = new JLabel("add a row:");
      gbagConstr.gridx = 0;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(label1, gbagConstr);
      op.add(label1);
      aRowB = new JButton("add row");
      aRowB.addActionListener(this);
      aRowB.setActionCommand("addRow");
      aRowB.setMnemonic('r');
      aRowB.setFocusPainted(true);
      aRowB.setBorder(BorderFactory.createRaisedBevelBorder());  
      aRowB.setToolTipText("Click to add a row");
      gbagConstr.gridx = 0;
      gbagConstr.gridy = 1;
      gbagLayout.setConstraints(aRowB, gbagConstr);
      op.add(aRowB);
      JLabel labele = new JLabel(" ");
      gbagConstr.gridx = 1;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(labele, gbagConstr);
      op.add(labele);
      // ---------------------
      JLabel label2 = new JLabel("Host IP number (if fixed):");
      gbagConstr.gridx = 2;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(label2, gbagConstr);
      op.add(label2);
      // `tf1` to `tf5` hold, in order, the host IP, the port, this machine's password, the host
      // password and the gate IP. readData and saveData map them to entries 0 to 4 of the host
      // file.
      tf1 = new JTextField(12);
      tf1.setEditable(true);  tf1.setEnabled(true);
      tf1.setToolTipText("<html>The hosts IP number.<br>" +
             "Use this <b>only if the IP is fixed</b> in Your local network.<br>" +
             "(On the Web You usualy will have variable IP numbers)</html>");
      gbagConstr.gridx = 2;
      gbagConstr.gridy = 1;
      gbagLayout.setConstraints(tf1, gbagConstr);
      op.add(tf1);
      // ---------------------
      JLabel portL = new JLabel("Port:");
      gbagConstr.gridx = 2;
      gbagConstr.gridy = 2;
      gbagLayout.setConstraints(portL, gbagConstr);
      op.add(portL);
      tf2 = new JTextField(10);
      tf2.setEditable(true);  tf2.setEnabled(true);
      tf2.setToolTipText("<html>Use connection port #<br>" +
             "This <b>must match</b> the hosts 'port #'<br>" +
             "and <b>must be unique</b> for every host!</html>");
      gbagConstr.gridx = 2;
      gbagConstr.gridy = 3;
      gbagLayout.setConstraints(tf2, gbagConstr);
      op.add(tf2);
      // ---------------------
      JLabel labele2 = new JLabel(" ");
      gbagConstr.gridx = 3;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(labele2, gbagConstr);
      op.add(labele2);
      // ---------------------
      JLabel tf3L = new JLabel("This machines password:");
      gbagConstr.gridx = 4;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(tf3L, gbagConstr);
      op.add(tf3L);
      tf3 = new JTextField(7);
      tf3.setEditable(true);  tf3.setEnabled(true);
      tf3.setToolTipText("<html>This machines password.<br>" +
             "This <b>must match</b> the hosts 'host password'!<br>" +
             "(For no password checking enter *)</html>");
      gbagConstr.gridx = 4;
      gbagConstr.gridy = 1;
      gbagLayout.setConstraints(tf3, gbagConstr);
      op.add(tf3);
      // ---------------------
      JLabel tf4L = new JLabel("Host password:");
      gbagConstr.gridx = 4;
      gbagConstr.gridy = 2;
      gbagLayout.setConstraints(tf4L, gbagConstr);
      op.add(tf4L);
      tf4 = new JTextField(7);
      tf4.setEditable(true);  tf4.setEnabled(true);
      tf4.setToolTipText("<html>The hosts password.<br>" +
             "This <b>must match</b> the hosts 'This machines password'!<br>" +
             "(For no password checking enter *)</html>");
      gbagConstr.gridx = 4;
      gbagConstr.gridy = 3;
      gbagLayout.setConstraints(tf4, gbagConstr);
      op.add(tf4);
      // ---------------------
      JLabel gateL = new JLabel("Use IP gate:");
      gbagConstr.gridx = 2;
      gbagConstr.gridy = 4;
      gbagLayout.setConstraints(gateL, gbagConstr);
      op.add(gateL);
      tf5 = new JTextField(7);
      tf5.setEditable(true);  tf5.setEnabled(true);
      tf5.setToolTipText("<html>If You have multiple IP gates on Your machine<br>" +
             "<b>and have problems</b> to connect to the host<br>" +
             "then enter the IP number of the gate to use here.</html>");
      gbagConstr.gridx = 2;
      gbagConstr.gridy = 5;
      gbagLayout.setConstraints(tf5, gbagConstr);
      op.add(tf5);
      // ---------------------
      JLabel labele3 = new JLabel(" ");
      gbagConstr.gridx = 5;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(labele3, gbagConstr);
      op.add(labele3);
      // ---------------------
      JLabel labele4 = new JLabel("Description:");
      gbagConstr.gridx = 6;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(labele4, gbagConstr);
      op.add(labele4);
      //
      textArea = new JTextArea(6,20);
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textArea.setToolTipText("<html>This is a short description of the given host.<br>You might edit it right here...</html>");
      JScrollPane areaScrollPane = new JScrollPane(textArea);
      gbagConstr.gridx = 6;
      gbagConstr.gridy = 1;
      // The description area spans five rows and three columns so it sits beside both field
      // columns.
      gbagConstr.gridheight = 5;
      gbagConstr.gridwidth = 3;
      gbagLayout.setConstraints(areaScrollPane, gbagConstr); 
      op.add(areaScrollPane);
      // Resets the spans so any later use of the shared constraints is not stretched.
      gbagConstr.gridheight = 1;
      gbagConstr.gridwidth = 1;
      return op;
   }

   /**
    * Cancel is placed in grid column 0, a blank spacer in 1 and Save in 2, which puts Cancel on
    * the left.
    */
   private JPanel buildButtonPanel() {
      JPanel bp = new JPanel();
      bp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),
             "End editing the data table:"));
      GridBagLayout gbagLayout = new GridBagLayout();
      GridBagConstraints gbagConstr = new GridBagConstraints();
      bp.setLayout(gbagLayout);
      gbagConstr.ipadx = 10;       gbagConstr.ipady = 2; 
      // ================
      addButton = new JButton("Save and Exit");
      addButton.setActionCommand("save");
      addButton.addActionListener(this);
      addButton.setEnabled(true);
      addButton.setMnemonic('e');
      addButton.setFocusPainted(true);
      addButton.setBorder(BorderFactory.createRaisedBevelBorder());
      addButton.setToolTipText("Click to end the editing session -- saving the changes");
      // The action command "save" is what actionPerformed matches, not the button text.
      gbagConstr.gridx = 2;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(addButton, gbagConstr);
      bp.add(addButton);
      JLabel label1 = new JLabel(" ");
      gbagConstr.gridx = 1;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(label1, gbagConstr);
      bp.add(label1);
      cngButton = new JButton("Cancel");
      cngButton.setActionCommand("cancel");
      cngButton.addActionListener(this);
      cngButton.setMnemonic('c');
      cngButton.setToolTipText("Click to exit without saving the changes");
      gbagConstr.gridx = 0;
      gbagConstr.gridy = 0;
      gbagLayout.setConstraints(cngButton, gbagConstr);
      cngButton.setBorder(BorderFactory.createRaisedBevelBorder());
      bp.add(cngButton);
      return bp;
   }

   /**
    * Loads one configuration: `pN` and `n` name the four files, and `n` also appears in the
    * empty-file message. The .cnt file supplies the caption, type and width lines, .ndb the data
    * rows, .dsc the description and .hst the host settings. The whole table model is rebuilt from
    * them.
    */
   protected void readData(String pN, String n) {
      name = n;     pName = pN;
      //  Read the data 
      sep = System.getProperty("file.separator");
      ud = System.getProperty("user.dir");
      Dpath = ud + sep + "Data";
      // All four trackers share the base name and differ only by extension.
      ftr1 = new FileTracker(pN, name+".ndb"); 
      ftrc1 = new FileTracker(pN, name+".cnt");
      ftrd1 = new FileTracker(pN, name+".dsc");
      ftrh1 = new FileTracker(pN, name+".hst");
      // read the data and the caption files
      String[] daS = ftr1.readStringArray();
      String[] cntS = ftrc1.readStringArray();
      infoS = ftrd1.readString();
      // The description is shown as read, before any of the other files are parsed.
      textArea.setText(infoS);
      // 
      if ( cntS == null ) {
         // Default file
         cntS = new String[3];
         // When no caption file is found, a three-column default is used: an access column 40 wide
         // and two path columns 300 wide. The user is told that the configuration is empty.
         cntS[0] = "R/W	This machines file or directory...	...matches the hosts file or directory";
         cntS[1] = "Text	Text	Text";
         cntS[2] = "40	300	300";
         JOptionPane.showMessageDialog(ListFrame.this, "Sorry, the configuration file\n" +
             n + "\n" +
             "is empty.\n" +
             "Please add at least one row\n" +
             "of file or directory matches." ,
             "Empty file",
             JOptionPane.INFORMATION_MESSAGE);
      }
      // A caption file with fewer than two lines gets the same three-column default, because both
      // a caption line and a type line are required.
      if ( cntS.length < 2 ) {
         // Default file
         cntS = new String[3];
         cntS[0] = "R/W	This machines file or directory...	...matches the hosts file or directory";
         cntS[1] = "Text	Text	Text";
         cntS[2] = "40	300	300";
         JOptionPane.showMessageDialog(ListFrame.this, "Sorry, the configuration file\n" +
             n + "\n" +
             "is empty.\n" +
             "Please add at least one row\n" +
             "of file or directory matches.",
             "Empty file",
             JOptionPane.INFORMATION_MESSAGE);
      }
      // dissect the type line
      tabs = 1;
      // The type line decides the column count: one more than its tab characters. For
      // "Text\tText\tText" the two tabs give `tabs` = 3.
      for (int i = 0; i < cntS[1].length(); i++) {
         if (cntS[1].substring(i, i+1).equals("	")) tabs++;
      }
      capsS = new String[tabs];      typeS = new String[tabs];
      widthS = new String[tabs];
      int tb1 = -1;
      // Each pass takes the text before the first tab and then drops it, plus the tab, from the
      // line. "Text\tText\tText" yields "Text" three times.
      for (int i = 0; i < tabs; i++) {
         tb1 = cntS[1].indexOf("	");
         if (-1 < tb1) {
            // a tab symbol was found.
            typeS[i] = cntS[1].substring(0, tb1).trim();
            // reduce the string
            cntS[1] = cntS[1].substring(tb1+1, cntS[1].length());
         } else {
            // no tab symbol left so take the rest of the string...
            typeS[i] = cntS[1].substring(0, cntS[1].length());
         }
         // An empty type becomes a single space so later `equals` checks never see "".
         if (typeS[i] == null) typeS[i] = " "; 
         if (typeS[i].equals("")) typeS[i] = " "; 
      }
      // and the caption line
      tb1 = -1;
      // Captions are split the same way as types, but always into `tabs` entries as set by the
      // type line.
      for (int i = 0; i < tabs; i++) {
         tb1 = cntS[0].indexOf("	");
         if (-1 < tb1) {
            // a tab symbol was found.
            capsS[i] = cntS[0].substring(0, tb1).trim();
            // reduce the string
            cntS[0] = cntS[0].substring(tb1+1, cntS[0].length());
         } else {
            // no tab symbol left so take the rest of the string...
            capsS[i] = cntS[0].substring(0, cntS[0].length());
         }
         // Empty captions show as "No Caption" in the header.
         if (capsS[i] == null) capsS[i] = "No Caption"; 
         if (capsS[i].equals("")) capsS[i] = "No Caption"; 
      }
      // Take the widths; a file without the width line gets the default widths
      if ( cntS.length < 3 ) cntS = new String[] {cntS[0], cntS[1], ""};
      tb1 = -1;
      // A file without a width line was padded with "" just above, so every column falls through
      // to the default width.
      for (int i = 0; i < tabs; i++) {
         tb1 = cntS[2].indexOf("	");
         if (-1 < tb1) {
            // a tab symbol was found.
            widthS[i] = cntS[2].substring(0, tb1).trim();
            // reduce the string
            cntS[2] = cntS[2].substring(tb1+1, cntS[2].length());
         } else {
            // no tab symbol left so take the rest of the string...
            widthS[i] = cntS[2].substring(0, cntS[2].length());
         }
         // Any empty width entry becomes 100 pixels.
         if (widthS[i] == null) widthS[i] = "100"; 
         if (widthS[i].equals("")) widthS[i] = "100"; 
         System.out.println("Width: " +  widthS[i]);
      }
      // generate the model
      dataModel = new UniversalDataModel(tabs);
      dataModel.setCaption(capsS);
      // With no data file, a single row is created whose first cell is "RWS" and whose other two
      // cells are blank.
      if ( daS == null ) {
         daS = new String[1];
         daS[0] = "RWS	 	 ";
      }
      //  dissect the data lines, the number of lines is given by the data file
      int rows = daS.length;
      // Fields are split like the header lines, and the number of rows is the number of data
      // lines. The row "RWS\t \t " becomes "RWS", "" (trimmed, then set to " ") and " ".
      String[][] dataQ = new String[rows][tabs];
      for (int i = 0; i < rows; i++) {
         int tb2 = -1;
         for (int i2 = 0; i2 < tabs; i2++) {
            dataQ[i][i2] = "";
            tb2 = daS[i].indexOf("	");
            if (-1 < tb2) {
               // a tab symbol was found.
               dataQ[i][i2] = daS[i].substring(0, tb2).trim();
               // reduce the daS[i] string
               daS[i] = daS[i].substring(tb2+1, daS[i].length());
            } else {
               // no tab symbol left so take the rest of the string daS[i] here...
               dataQ[i][i2] = daS[i];
            }
            // Blank cells are stored as one space; saveData trims them again and drops rows that
            // are blank in every cell.
            if (dataQ[i][i2] == null) dataQ[i][i2] = " ";
            if (dataQ[i][i2].equals("")) dataQ[i][i2] = " ";
         }
      }
      // set the data
      dataModel.setData(dataQ,rows,tabs);
      // set the column widths
      table.setModel(dataModel); 
      // Preferred widths are applied after setModel so they land on the columns made for the new
      // model. Each width entry must be a plain integer or parseInt throws.
      for (int i = 0; i < tabs; i++ ) {
         TableColumn column = table.getColumnModel().getColumn(i);
         column.setPreferredWidth(Integer.parseInt(widthS[i]));
      }
      // prepare the sorting table

      int lmn = 0;
      for (int i = 0; i < tabs; i++) {
           if (typeS[i].equals("Date") || typeS[i].equals("Numerical")) lmn++;  // columns to sort to get the data range
      }
      // collect the indices of the columns to sort
      int[] colS = new int[lmn];   int row1 = 0;
      for (int i = 0; i < tabs; i++) {
           if (typeS[i].equals("Date") || typeS[i].equals("Numerical")) {
               colS[row1] = i;  row1++;
           }
      }
      // get the Host data
      String[] hostData = ftrh1.readStringArray();
      // The host file must hold at least five entries, in the order IP, port, this machine's
      // password, host password and gate IP.
      if ( hostData != null ) {
         tf1.setText(hostData[0]);
         tf2.setText(hostData[1]);
         tf3.setText(hostData[2]);
	 tf4.setText(hostData[3]);
	 tf5.setText(hostData[4]);
      } else {
         // Defaults when no host file exists: "*" for the IP and both passwords, port 50001, and
         // an empty gate.
         tf1.setText("*");
         tf2.setText("50001");
         tf3.setText("*");
         tf4.setText("*");
         tf5.setText("");
      }
   }
   
   /**
    * Posts a status message, then hands the writing to a low-priority worker thread so the caller
    * returns at once.
    */
   protected void saveData() {
      // paintImmediately makes the status text appear right away instead of waiting for the event
      // queue.
      af.mb.setText("Saving data...");
      af.mb.paintImmediately(0,0,af.mb.getWidth(), af.mb.getHeight());
      //  extract the data
      Thread saver = new Thread(this) {
         // This anonymous subclass overrides Thread.run, so the worker runs this body and not
         // ListFrame.run.
         public void run() {
            // The thread worker...
            setPriority(Thread.MIN_PRIORITY);
            // Without a model there is nothing to save and no file is touched.
            if (dataModel == null) return;
            // load the data
            int rows = dataModel.getRowCount();
            // `iRow` marks whether the current row has any non-blank cell; `tb4` counts the rows
            // kept and is the next free slot in `dataA`.
            boolean iRow = false;
            int tb4 = 0;
            String je = "";
            String[] dataA = new String[rows];
            // Rows that are blank in every cell are skipped. With rows "a\t \t " and " \t \t ",
            // only "a\t\t" is kept and `tb4` ends at 1.
            for (int i = 0; i < rows; i++) {
               iRow = false;
               for (int j = 0; j < tabs; j++) {  
                  // Relies on getValueAt returning a non-null value for every cell in range.
                  je = dataModel.getValueAt(i,j).toString(); 
                  if ( je != null && !je.trim().equals("") ) iRow = true;
               }
               // Kept cells are trimmed and joined with tabs, matching the format readData splits.
               if ( iRow ) {
                  for (int j = 0; j < tabs; j++) {
                     je = dataModel.getValueAt(i,j).toString();
                     je = je.trim();
                     if ( j == 0 ) { dataA[tb4] = je; }
                     else          { dataA[tb4] = dataA[tb4] + "\t" + je; }
                  }
                  tb4++;
               }
            }
            // When every row is blank, or there are no columns, the method returns before writing
            // anything, so all four files keep their old contents.
            if (tb4 <= 0) return;
            if (tabs <= 0) return;
            // Free mem first
            dataModel = null;
            // Runs after the model reference is dropped; the row text already sits in `dataA`.
            System.gc();
            // Saving...
            ftr1.saveString(""); 
            // The data file is first overwritten with an empty string, then each kept row is
            // appended with its own newline.
            for (int i = 0; i < tb4; i++) {
               ftr1.saveString(dataA[i]+"\n", true);
            }
            // Rebuilds the caption line and the type line from the arrays, so added, renamed or
            // deleted columns are saved.
            String je2 = capsS[0];
            for (int i = 1; i < tabs; i++) je2 = je2 + "	" + capsS[i];
            je = je2 + "\n";
            je2 = typeS[0];
            for (int i = 1; i < tabs; i++) je2 = je2 + "	" + typeS[i];
            je = je + je2 + "\n";
            // The width line records each column's current on-screen width, so widths the user
            // dragged are kept on the next load.
            TableColumn column = table.getColumnModel().getColumn(0);
            je2 = column.getWidth() +"";
            for (int i = 1; i < tabs; i++ ) {
               column = table.getColumnModel().getColumn(i);
               je2 = je2 + "	" +  column.getWidth() +"";
            }
            je = je + je2;
            ftrc1.saveString(je);
            // The description is saved as edited in the text area.
            infoS = textArea.getText();
            ftrd1.saveString(infoS);
            af.mb.setText("Ready");
            af.mb.paintImmediately(0,0,af.mb.getWidth(), af.mb.getHeight());
            // Blank host fields are saved as "*", so an empty gate field comes back as "*" rather
            // than "" on the next load.
            String[] hostData = new String[5];
            hostData[0] = tf1.getText();    hostData[1] = tf2.getText();
            hostData[2] = tf3.getText();    hostData[3] = tf4.getText();
            hostData[4] = tf5.getText();    
            for (int i = 0; i < 5; i++) {
               if ( hostData[i].equals("") ) hostData[i] = "*";
            }
            ftrh1.saveStringArray(hostData);
         }
      };
      // The frame is closed right after this returns, without waiting for the worker.
      saver.start();  // start the save worker
   }

   /**
    * Rounds to about four significant digits and returns the result with an explicit sign. For
    * 0.012345: log10 is about -1.91, which rounds to -2, so the scale is 10^(2+3) = 100000. 1234.5
    * + 0.5 truncates to 1235, and dividing back gives about 0.01235, returned as "+0.01235". Zero
    * returns "+0".
    */
   public String roundIt(double f) {
      if ( f == 0 ) return ( "+0" );
      double vi = 0.0;
      if ( f < 0 ) vi = -1;          else vi = 1;
      f = Math.abs(f);
      // The exponent comes from the rounded decimal magnitude, so 1234.567 gives scale 10^(-3+3) =
      // 1, and the result is 1235.0.
      double tb = -1*(int)Math.rint(Math.log(f) / Math.log(10.0))+3;
      tb = Math.pow(10.0, tb);
      double res = f * tb;
      // Adding 0.5 before the int cast rounds half up on the absolute value, and the sign is added
      // back afterwards.
      res = (int) (res + 0.5);
      res = res / tb;
      if ( vi > 0 ) return ( "+" + res + "" );
      else          return ( "-" + res + "" );
   }

   /**
    * Same rounding as roundIt but returns a number. The sign is recorded in `vi` but the result is
    * built from the absolute value.
    */
   public double dRoundIt(double f) {
      if ( f == 0 ) return ( 0 );
      double vi = 0.0;
      if ( 0 < f ) vi = 1;          else vi = -1;
      f = Math.abs(f);
      double tb = -1*(int)Math.rint(Math.log(f) / Math.log(10.0))+3;
      tb = Math.pow(10.0, tb);
      double res = f * tb;
      res = (int) (res + 0.5);
      return ( res / tb );
   }
   //
   public void actionPerformed(ActionEvent e) {
      // Each command is tested in turn; only the first click of a two-click command shows a prompt
      // or enables inputs.
      String command = e.getActionCommand();
      // The first click enables the caption field and type box and arms "aC". The second click
      // validates them and appends the column.
      if ( command.equals("addCol") ) {
         if ( actionMode.equals("aC") )  {
           if ( tfCap.getText().trim().equals("") ) {
               JOptionPane.showMessageDialog(this, "Please enter a column caption.\n",
                  "Missing caption!", JOptionPane.ERROR_MESSAGE);
                  return;
           }
           if ( cbCnt.getSelectedItem().equals("Nothing") ) {
               JOptionPane.showMessageDialog(this, "Please select the content type\n" +
                  "from the list.\n",
                  "Missing content type!", JOptionPane.ERROR_MESSAGE);
                  return;
           }
           // The column is added to the model and also given a view column bound to the new last
           // model index, so the two column counts stay equal.
           dataModel.addColumn( tfCap.getText().trim() );
           TableColumnModel m = table.getColumnModel();
           m.addColumn(new TableColumn(dataModel.getColumnCount()-1));
           m.getColumn(dataModel.getColumnCount()-1).setHeaderValue( tfCap.getText().trim() );
           //
           String[] capt = new String[tabs];  String[] typt = new String[tabs];
           // Copies the old arrays into arrays one longer, then puts the new caption and type in
           // the last slot before `tabs` is raised.
           for (int i = 0; i < tabs; i++) { capt[i] = capsS[i]; typt[i] = typeS[i]; }
           capsS = new String[tabs+1];  typeS = new String[tabs+1];
           for (int i = 0; i < tabs; i++) { capsS[i] = capt[i]; typeS[i] = typt[i]; }
           capsS[tabs] =  tfCap.getText().trim();
           typeS[tabs] = (String) cbCnt.getSelectedItem();
           // Setting "done" rather than "aC" means the next add-column click starts a fresh edit.
           tabs++;      cbCnt.setEnabled(false);        tfCap.setEnabled(false);
           actionMode = "done";
         }  else  {
           cbCnt.setEnabled(true);         tfCap.setEnabled(true);
           actionMode = "aC";
           tfCap.requestFocus();
         }
      }
      // The first click switches the table to whole-column selection. The second applies the new
      // caption and type to the selected column.
      if ( command.equals("chCol") )  {
         if ( actionMode.equals("cC") )  {
           if ( table.getSelectedColumn() < 0) {
               JOptionPane.showMessageDialog(this, "Please select a column.\n\n",
                  "Select a column!", JOptionPane.ERROR_MESSAGE);
                  return;
           }
           if ( tfCap.getText().trim().equals("") ) {
               JOptionPane.showMessageDialog(this, "Please enter a column caption.\n",
                  "Missing caption!", JOptionPane.ERROR_MESSAGE);
                  return;
           }
           if ( cbCnt.getSelectedItem().equals("Nothing") ) {
               JOptionPane.showMessageDialog(this, "Please select the content type\n" +
                  "from the list.\n",
                  "Missing content type!", JOptionPane.ERROR_MESSAGE);
                  return;
           }
           // Because reordering is disabled, the selected view column is also the model column and
           // the array index.
           int col = table.getSelectedColumn();
           capsS[ col ] = tfCap.getText().trim();
           typeS[ col ] = (String) cbCnt.getSelectedItem();
           dataModel.setCaption(tfCap.getText().trim(), col);
           table.getColumnModel().getColumn(col).setHeaderValue(tfCap.getText().trim());
           // Restores single-cell selection for normal editing once the change is applied.
           table.setCellSelectionEnabled(true);        table.setRowSelectionAllowed(false);
           table.setColumnSelectionAllowed(false);  
           table.getTableHeader().repaint();
           table.clearSelection();
           cbCnt.setEnabled(false);          tfCap.setEnabled(false);
           actionMode = "dummy";
         }  else  {
             // Column selection lets the user pick a whole column before the second click.
             table.setCellSelectionEnabled(false);      table.setRowSelectionAllowed(false);
             table.setColumnSelectionAllowed(true);  
             JOptionPane.showMessageDialog(this, 
                "Please select the column to change,\nmodify the caption or the content type.\nThen click 'change a column' again",  
                 "Change a column",  JOptionPane.PLAIN_MESSAGE);
             //
             cbCnt.setEnabled(true);          tfCap.setEnabled(true);
             actionMode = "cC";
         }
      }
      // Appends a row to the model; empty rows are dropped again when saving.
      if ( command.equals("addRow") )  {
         dataModel.addRow();
      }
      // Same two-click pattern as change: the first click arms "dC" and column selection, the
      // second deletes the selected column.
      if ( command.equals("delCol") ) {
         if ( actionMode.equals("dC") ) {
           if ( table.getSelectedColumn() < 0) {
               JOptionPane.showMessageDialog(this, "Please select a column.\n\n",
                  "Select a column!", JOptionPane.ERROR_MESSAGE);
                  return;
           }
           // The arrays are rebuilt one shorter, skipping index `col`. Deleting column 1 of
           // ["R/W","A","B"] leaves ["R/W","B"].
           int col = table.getSelectedColumn();
           String[] capt = new String[tabs];
           String[] typ = new String[tabs];
           for (int i = 0; i < tabs; i++) { 
                capt[i] = capsS[i];  typ[i] = typeS[i]; 
           }
           capsS = new String[tabs-1];  typeS = new String[tabs-1];
           int cc = 0;
           for (int i = 0; i < tabs; i++) {
                if (i != col) { 
                    capsS[cc] = capt[i];  typeS[cc] = typ[i]; cc++;
                }
           }
	   tabs--;
           // The column is removed from the model and from the view at the same index, keeping the
           // view and model counts equal to `tabs`.
           dataModel.removeColumn(col);
           TableColumnModel k = table.getColumnModel();
           k.removeColumn(k.getColumn(col));
           //---------------------
           table.setCellSelectionEnabled(true);         table.setRowSelectionAllowed(false);
           table.setColumnSelectionAllowed(false);  
           table.getTableHeader().repaint();
           table.clearSelection();
           table.repaint();
           actionMode = "dummy";
         }  else  {
             JOptionPane.showMessageDialog(this, 
                "Please select the column to delete.\nThen click 'delete a column' again",  
                 "Delete a column",  JOptionPane.PLAIN_MESSAGE);
             //
             table.setCellSelectionEnabled(false);      table.setRowSelectionAllowed(false);
             table.setColumnSelectionAllowed(true);
             actionMode = "dC";
         }
      }
      // Cancels any armed column edit and restores cell selection without changing data.
      if ( command.equals("undo") ) {
           actionMode = "dummy";
           table.setCellSelectionEnabled(true);      table.setRowSelectionAllowed(false);
           table.setColumnSelectionAllowed(false);  
           table.clearSelection();
      }
      if ( command.equals("save") ) {
           saveData(); 
           // Closing fires internalFrameClosing, which lowers the shared frame count; a veto only
           // prints the error and leaves the frame open.
           try { this.setClosed(true); }
           catch (PropertyVetoException e2) { 
              System.out.println("\nError closing internal frame " + e2); 
           } 
      }
      // Closes without writing anything; the files keep their last saved contents.
      if ( command.equals("cancel") ) {
           try { this.setClosed(true); }
           catch (PropertyVetoException e2) { 
              System.out.println("\nError closing internal frame " + e2); 
           } 
      }
   }
 
   /**
    * Required by ItemListener; item changes are ignored.
    */
   public void itemStateChanged(ItemEvent e) {
   }

   /**
    * Required by Runnable; the save worker supplies its own run body, so this one does nothing.
    */
   public void run() { 
      // Dummy
   }

   /**
    * Required by TableModelListener; edits are read from the model only at save time.
    */
   public void tableChanged(TableModelEvent e) {
   }

   // Internal frame listener stuff

   public void internalFrameClosing(InternalFrameEvent e) {
      // Clamped at zero so the cascade offset and title numbering never go negative.
      openFrameCount--; 
      if ( openFrameCount < 0 ) openFrameCount = 0;
   }

   /**
    * The remaining frame events need no handling.
    */
   public void internalFrameClosed(InternalFrameEvent e) { }
   public void internalFrameOpened(InternalFrameEvent e) {   } 
   public void internalFrameIconified(InternalFrameEvent e) {  } 
   public void internalFrameDeiconified(InternalFrameEvent e) { }
   public void internalFrameActivated(InternalFrameEvent e) { }
   public void internalFrameDeactivated(InternalFrameEvent e) { }
}
