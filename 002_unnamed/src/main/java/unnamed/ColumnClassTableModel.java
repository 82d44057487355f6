/*
 * Table model that stores the given rows and headers, keeps a reference to its owning panel, and
 * reports a fixed class for each column.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ColumnClassTableModel extends DefaultTableModel {

  final ConfigPanel owner;

  /**
   * Indexed by column: the first column reports Byte, the other four report Object.
   */
  Class[]            columnClasses = new Class[] {
                                         Byte.class,
                                         Object.class,
                                         Object.class,
                                         Object.class,
                                         Object.class };

  ColumnClassTableModel(ConfigPanel p, Object[][] data, Object[] columnNames) {
    super(data, columnNames);
    this.owner = p;
  }

  @Override
  public Class getColumnClass(int columnIndex) {
    // There is no bounds check, so columnIndex must be 0 to 4; any other index throws
    // ArrayIndexOutOfBoundsException.
    return columnClasses[columnIndex];
  }
}
