/*
 * Holds the given rows and columns for its owning frame and reports every cell as not editable.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTableModelB extends DefaultTableModel {

  final ItemListFrame owner;

  ReadOnlyTableModelB(ItemListFrame owner, final Object[][] model, final Object[] columns) {
    super(model, columns);
    this.owner = owner;
  }

  @Override
  public boolean isCellEditable(final int row, final int column) {
    return false;
  }
}
