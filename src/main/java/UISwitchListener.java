import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Updates the component tree of a root pane when the look and feel changes.
 */
class UISwitchListener implements PropertyChangeListener {
  private JRootPane root = null;

  public UISwitchListener(JRootPane root) {
    this.root = root;
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Other property changes are ignored; updateComponentTreeUI gives root and all its children
    // the new look.
    if (e.getPropertyName().equals("lookAndFeel")) SwingUtilities.updateComponentTreeUI(root);
  }
}
