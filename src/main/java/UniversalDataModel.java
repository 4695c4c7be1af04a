/*
 * Table model that keeps the captions in one Vector and the cells as one Vector per row. The
 * column count comes from the captions alone, so every row must hold at least that many cells.
 * Adding and removing a column change the captions and every row together to keep them aligned.
 * setData and addRow notify the table, and the column methods leave that to the caller.
 */
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the host editor: rows of text cells under the given captions. Every cell can
 * be edited.
 */
class UniversalDataModel extends AbstractTableModel {
  private Vector captions = new Vector();
  private Vector rows = new Vector();   // each row is a Vector of cells

  public UniversalDataModel() {
  }

  /**
   * Creates blank captions so setCaption(String, int) has slots to overwrite; setElementAt fails
   * for an index at or past the size.
   */
  public UniversalDataModel(int columns) {
    for (int i = 0; i < columns; i++) captions.addElement("");
  }

  /**
   * Replaces only the captions; existing rows keep their cells, so the counts must be brought back
   * in line by the caller.
   */
  public void setCaption(String[] caps) {
    captions = new Vector();
    for (int i = 0; i < caps.length; i++) captions.addElement(caps[i]);
  }

  public void setCaption(String caption, int column) {
    captions.setElementAt(caption, column);
  }

  /**
   * Reads data[0..rowCount-1][0..columns-1] into new Vectors, so later cell edits do not write
   * back into the array; data must be at least that large.
   */
  public void setData(String[][] data, int rowCount, int columns) {
    rows = new Vector();
    for (int i = 0; i < rowCount; i++) {
      Vector row = new Vector();
      for (int j = 0; j < columns; j++) row.addElement(data[i][j]);
      rows.addElement(row);
    }
    fireTableDataChanged();
  }

  /** Appends a row of blank cells. */
  public void addRow() {
    Vector row = new Vector();
    // The new row gets one empty cell per caption, for example three cells under three captions.
    for (int j = 0; j < captions.size(); j++) row.addElement("");
    rows.addElement(row);
    fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
  }

  /** The table's column model is updated by the caller. */
  public void addColumn(String caption) {
    captions.addElement(caption);
    // Gives each existing row an empty cell at the end, so the new column index is valid in every
    // row.
    for (int i = 0; i < rows.size(); i++) ((Vector) rows.elementAt(i)).addElement("");
  }

  public void removeColumn(int column) {
    captions.removeElementAt(column);
    // Drops the same index from every row, so the later columns shift left by one, both in the
    // captions and in the cells.
    for (int i = 0; i < rows.size(); i++) ((Vector) rows.elementAt(i)).removeElementAt(column);
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return captions.size();
  }

  public String getColumnName(int column) {
    return (String) captions.elementAt(column);
  }

  public Object getValueAt(int row, int column) {
    Object value = ((Vector) rows.elementAt(row)).elementAt(column);
    // A null cell is shown as an empty string.
    if (value == null) return "";
    return value;
  }

  public boolean isCellEditable(int row, int column) {
    return true;
  }

  public void setValueAt(Object value, int row, int column) {
    ((Vector) rows.elementAt(row)).setElementAt(value, column);
    fireTableCellUpdated(row, column);
  }
}
