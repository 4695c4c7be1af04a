/*
 * Runs the minimized mode. It reads the server mode and timing from Data/settings.prp and starts
 * one Networker for each .ndb profile in Data. It then shows each state the Networkers report as
 * text and a picture in a single label. The Mode menu only writes the mode for the next start.
 * Closing the window saves the dates of any Networker that built its file list but has not saved
 * it yet, then exits the program.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;

/**
 * The window of the minimized mode: it starts one Networker per host and shows only the state
 * they report. No settings can be changed here.
 */
class JMFSminiFrame extends JFrame implements NetIconListener, ActionListener {
  String sep = System.getProperty("file.separator");
  String ud = System.getProperty("user.dir");
  String Dpath = ud + sep + "Data";
  String serverMode = "CS";
  /**
   * "CS" and "0" stay in use when settings.prp is missing; otherwise its first two lines replace
   * them and are passed on to every Networker.
   */
  String serverTiming = "0";
  protected Vector hostV = new Vector();
  protected JLabel state = new JLabel("Starting...");
  // the pictures in Icons/ for the states the Networkers report
  private String[] states = {"Client", "Server", "Who", "Sleeping", "getFile", "getList", "sendFile",
                             "getString", "sendString", "endTransfer"};
  /**
   * icons[i] is the picture name for states[i]; getFile and getList share Get.gif.
   */
  private String[] icons = {"Client", "Server", "Who", "Sleep", "Get", "Get", "Send", "GetB",
                            "SendB", "Waiting"};

  public JMFSminiFrame() {
    super("JMFS");
    String[] sett = new FileTracker(Dpath, "settings.prp").readStringArray();
    if (sett != null) {
      serverMode = sett[0];
      serverTiming = sett[1];
    }
    getContentPane().add(state);

    JMenuBar menuBar = new JMenuBar();
    JMenu modeMenu = new JMenu("Mode");
    ButtonGroup bgr = new ButtonGroup();
    JRadioButtonMenuItem normal = new JRadioButtonMenuItem("Run in configuration mode");
    JRadioButtonMenuItem mini = new JRadioButtonMenuItem("Run in minimized mode", true);
    normal.setActionCommand("normal");
    mini.setActionCommand("mini");
    normal.setToolTipText("<HTML>Click to run this program in <b>configuration</b> mode at the next start.</HTML>");
    normal.addActionListener(this);
    mini.addActionListener(this);
    bgr.add(normal);
    bgr.add(mini);
    modeMenu.add(normal);
    modeMenu.add(mini);
    menuBar.add(modeMenu);
    setJMenuBar(menuBar);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        for (int i = 0; i < hostV.size(); i++) {
          Networker nw = (Networker) hostV.elementAt(i);
          // Networkers that never built a list, or that already saved it, are skipped, so no dates
          // file is written for them.
          if (nw.listCreated && !nw.listSaved) nw.saveDates();
        }
        System.exit(0);
      }
    });
    setIconImage(new ImageIcon(ud + sep + "Icons" + sep + "JMFS.gif").getImage());
    setSize(300, 110);
    // The Networkers are started from the constructor, so they begin working before the caller
    // shows the window.
    startNetwork();
  }

  /** Saves the viewing mode of the next start, as JMFSFrame.changeMode does. */
  public void actionPerformed(ActionEvent e) {
    // JMFS.main reads this file trimmed at the next start and opens this window only for "mini";
    // "normal", or any other content, opens the configuration window.
    new FileTracker(ud, "mode").saveString(e.getActionCommand());
  }

  public void infoIcon(String value) {
    String icon = value;
    // A known state is swapped for its picture name, for example "getList" shows Icons/Get.gif; an
    // unknown value is used as its own name, so "Foo" looks for Icons/Foo.gif.
    for (int i = 0; i < states.length; i++) if (states[i].equals(value)) icon = icons[i];
    state.setText(value);
    state.setIcon(new ImageIcon(ud + sep + "Icons" + sep + icon + ".gif"));
  }

  /** Starts a Networker for each host whose Networker is not running. */
  protected void startNetwork() {
    String[] files = new File(Dpath).list();
    for (int i = 0; files != null && i < files.length; i++) {
      if (!files[i].endsWith(".ndb")) continue;
      // Strips ".ndb", so "two.ndb" gives the host name "two".
      String name = files[i].substring(0, files[i].length() - 4);
      // Searches hostV from the end for a Networker of this name; r ends at -1 when there is none.
      int r = hostV.size() - 1;
      while (0 <= r && !((Networker) hostV.elementAt(r)).name.equals(name)) r--;
      if (0 <= r && ((Networker) hostV.elementAt(r)).isRunning) continue;
      ListGenerator tl = null;
      // A stopped Networker's ListGenerator is reused. Only a profile seen for the first time gets
      // a new, started generator.
      if (0 <= r) tl = ((Networker) hostV.elementAt(r)).lg;
      else {
        tl = new ListGenerator(name);
        tl.start();
      }
      Networker nw = new Networker(this, Dpath, name, serverMode, serverTiming);
      nw.setListGenerator(tl);
      nw.addIconListener(this);
      nw.start();
      // The new Networker takes the old one's slot, so hostV keeps one entry per profile name. A
      // second call while all are running changes nothing.
      if (0 <= r) hostV.setElementAt(nw, r);
      else hostV.addElement(nw);
    }
  }
}
