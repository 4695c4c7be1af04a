/*
 * Shows a read-only, scrolling connection log inside an internal window and can write its text to
 * a file named after the current time in the working directory. The constructor stacks two panels
 * in a one-column grid, the log text area above and a button panel below, then packs the frame and
 * staggers its position. Other code adds lines through infoText, and the save button calls
 * saveLog. A static counter shared by every instance drives the staggered placement; it rises in
 * the constructor and falls when a frame is closing.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Erstellt ein separates, internes Fenster fuer die All-Seite des Programms.
 */
public class LogAllFrame extends JInternalFrame
                           implements InternalFrameListener, Runnable {
    /**
     * Count of frames opened and not yet closing, shared by all instances; it sets the cascade
     * offset for each new frame.
     */
    static int openFrameCount = 0;
    static final int offset = 15;
    private String fileName="", Dpath="", fileSeparator="", userDir="";
    private JTextArea textArea=null;
    private String newline;
    protected JMFSFrame af;
    public  LogAllFrame(JMFSFrame a) {
        super("", true, true, true, true);
        this.af=a;
        openFrameCount++;
        setTitle("Network log");
        newline = System.getProperty("line.separator");
        fileSeparator = System.getProperty("file.separator");
        userDir=System.getProperty("user.dir");
        // The icon is looked up under an Icons folder in the working directory, e.g.
        // userDir/Icons/log.gif with the platform separator between parts.
        String iconURI=userDir+fileSeparator+"Icons"+fileSeparator+"log.gif";
        this.setFrameIcon(new ImageIcon(iconURI));
        JPanel mainPanel=new JPanel();
        mainPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.setLayout(gridBag);
        JPanel p1=this.buildTablePanel();
        c.gridx = 0;
        c.gridy = 0;
        gridBag.setConstraints(p1,c);
        mainPanel.add(p1);
        // The tooltip covers the whole content panel, so it shows wherever the child panels set
        // none of their own.
        mainPanel.setToolTipText("<html><p>"
                           +"To permanently hide this window, <br>"
                           +"create a file <b>NODEBUG</b> (the content does not matter,<br> so it might be empty) in the JMFS directory."
                           +"</p></html>"
                        );
        JPanel p2 = this.buildButtonPanel();
        c.gridx = 0;
        c.gridy = 1;
        gridBag.setConstraints(p2, c);
        mainPanel.add(p2);

        this.setContentPane(mainPanel);
        this.pack();
        // Cascade placement: the first frame sits at (0,0), the second at (15,15), the third at
        // (30,30), since openFrameCount was already raised above.
        setLocation(offset*(openFrameCount-1), offset*(openFrameCount-1));
        // Set after pack, so the frame cannot be resized smaller than its packed layout.
        setMinimumSize(this.getSize());
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        // Registering itself is what makes internalFrameClosing run and lower the shared counter.
        addInternalFrameListener(this);
    }

    // Erstellt das Panel, das das Log-Textfeld enthaelt.
    private JPanel buildTablePanel() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout(2,2));
        p.setBorder(BorderFactory.createRaisedBevelBorder());
        p.setToolTipText("Here is the connection (debugging) log.");
        // The 12-row by 40-column size is overridden in practice by the scroll pane's 500x300
        // preferred size below.
        textArea = new JTextArea(12, 40);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setAutoscrolls(true);
        textArea.setToolTipText(
          "<html>This is the connection log."
       +"<br>In case of a program error You might even look at the file"
       +"<br><b>ERROR.TXT</b> which is in the JMFS directory."
       +"<br> This file will be overwritten at next program start!"
       +"</html>");
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(500, 300));
        p.add(scrollPane);
        return p;
    }

    // Erstellt das Panel mit den Buttons
    private JPanel buildButtonPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout(2,2));
        p.setBorder(BorderFactory.createRaisedBevelBorder());
        JButton b1 = new JButton("Save Log To Disk");
        b1.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   saveLog();
                }
            }
        );
        b1.setMnemonic('s');
        b1.setFocusPainted(true);
        b1.setBorder(BorderFactory.createRaisedBevelBorder());
        b1.setToolTipText("<HTML><p>"
                       +"Click to save the log to disk."
                       +"</p><p>"
                       +"You can find the 'file.log' in Your JMFS directory"
                       +"</p></HTML>"
        );
        p.add(b1);
        return p;
    }

    private void saveLog() {
        String saveMe=this.textArea.getText();
        String lfn=""; // log file name
        Calendar now = Calendar.getInstance();
        int year=now.get(Calendar.YEAR);
        int month=now.get(Calendar.MONTH);
        int day=now.get(Calendar.DAY_OF_MONTH);
        int hour=now.get(Calendar.HOUR_OF_DAY);
        int minute=now.get(Calendar.MINUTE);
        // Calendar months are zero-based, hence the +1; fields are not zero-padded, so 14:05 on
        // day 3 of month index 2 gives a name ending -3-3_14_5.log.
        lfn=lfn+year+"-"+(month+1)+"-"+day+"_"+hour+"_"+minute+".log";
        // The log goes to the working directory, as the button's tooltip promises.
        FileTracker aFile = new FileTracker(this.userDir, lfn);
        aFile.saveString(saveMe);
    }

    public void run(){
    }

    /**
     * Each call adds exactly one line, ended with the platform line separator read in the
     * constructor.
     */
    public void infoText(String s) {
        textArea.append(s+newline);
    }

 // Bei JInternalFrames erforderliche Methoden:
    public void internalFrameClosing(InternalFrameEvent e) {
        // Clamping at zero keeps later cascade offsets from going negative if closing fires more
        // often than frames were opened.
        openFrameCount--;
        if (openFrameCount<0)
            openFrameCount=0;
    }
    public void internalFrameClosed(InternalFrameEvent e) {
    }
    public void internalFrameOpened(InternalFrameEvent e) {
    }
    public void internalFrameIconified(InternalFrameEvent e) {
    }
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }
    public void internalFrameActivated(InternalFrameEvent e) {
    }
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }
}
