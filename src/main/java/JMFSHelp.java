/*
 * Internal frame that shows one HTML page at a time in a read-only editor pane and loads the
 * target of every link clicked in that page.
 */
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Internal frame of the help window: shows an HTML page and follows the links clicked in it.
 */
class JMFSHelp extends JInternalFrame implements HyperlinkListener {
  private JEditorPane html = new JEditorPane();

  public JMFSHelp() {
    super("JMFS Help", true, true, true, true);
    html.setEditable(false);
    html.addHyperlinkListener(this);
    getContentPane().add(new JScrollPane(html));
    setSize(520, 420);
  }

  public void activateURL(URL url) {
    try {
      html.setPage(url);
    } catch (IOException e) {
      // If the page cannot be loaded, the pane shows the address and the error as text instead.
      html.setText("Cannot open " + url + "\n" + e);
    }
  }

  public void hyperlinkUpdate(HyperlinkEvent e) {
    // Only clicks load a page; entering or leaving a link changes nothing.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) activateURL(e.getURL());
  }
}
