/*
 * Wraps the given rows and columns for its owning dialog and reports every cell as not editable.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTableModelC extends DefaultTableModel {

  final CameraShotDialog owner;

  ReadOnlyTableModelC(CameraShotDialog owner, final Object[][] model, final Object[] columns) {
    super(model, columns);
    this.owner = owner;
  }

  @Override
  public boolean isCellEditable(final int row, final int column) {
    return false;
  }

}
