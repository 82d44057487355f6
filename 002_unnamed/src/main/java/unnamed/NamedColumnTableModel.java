/*
 * Read-only table model that reports String for every column and gives every column the same
 * header, which the static block builds once. The column names passed to the constructor are
 * stored by the superclass but are not what getColumnName returns.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class NamedColumnTableModel extends DefaultTableModel {

  final ItemTableBinding owner;
  private static final long serialVersionUID = 1L;
  private static final String columnName;

  // decodes the packed column name
  static {
    char[] chars = "".toCharArray();
    int key = 4;
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 126;
          break;
        case 1:
          mask = 122;
          break;
        case 2:
          mask = 21;
          break;
        case 3:
          mask = 115;
          break;
        case 4:
          mask = 39;
          break;
        case 5:
          mask = 44;
          break;
        default:
          mask = 84;
          break;
      }
      // Each char is XORed with the key combined with a mask that repeats every seven positions,
      // so the same input always yields the same name.
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    columnName = new String(chars).intern();
  }

  NamedColumnTableModel(ItemTableBinding owner, final Object[][] data, final Object[] columnNames ) {
    super(data, columnNames);
    this.owner = owner;
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    return String.class;
  }

  @Override
  public boolean isCellEditable(final int rowIndex, final int columnIndex) {
    return false;
  }

  @Override
  public String getColumnName(final int column) {
    // The index is ignored, so every column shows this one header.
    return columnName;
  }

}
