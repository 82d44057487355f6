/*
 * Read-only table model for its owning table that reports String as the class of both of its
 * columns.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class TypedColumnTableModel extends DefaultTableModel {

  private static final long      serialVersionUID = 1L;
  final DataTable                owner;

  /**
   * This array has two entries, so getColumnClass accepts only column 0 or 1, and a model built
   * with a third column would throw when that column's class is asked for.
   */
  Class<?>[]                     columnClasses    = new Class<?>[] {
      String.class,
      String.class };

  TypedColumnTableModel(final DataTable owner, final Object[][] data, final Object[] columnNames) {
    super(data, columnNames);
    this.owner = owner;
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    return columnClasses[columnIndex];
  }

  @Override
  public boolean isCellEditable(final int rowIndex, final int columnIndex) {
    return false;
  }
}
