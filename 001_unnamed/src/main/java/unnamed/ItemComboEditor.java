/*
 * Shows the getRoot2 value of a ComboItem2 in the text field; any other item leaves the text
 * unchanged.
 */
package unnamed;

import javax.swing.plaf.basic.BasicComboBoxEditor;

class ItemComboEditor extends BasicComboBoxEditor {
  @Override
  public void setItem(Object item) {
    if (item instanceof ComboItem2 rootItem) {
      editor.setText(rootItem.getRoot2().toString());
    }
  }
}
