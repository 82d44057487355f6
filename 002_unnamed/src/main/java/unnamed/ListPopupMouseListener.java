/*
 * Handles mouse input on an item chooser's list. A double click applies the selection and
 * refreshes the detail view. A popup-trigger release first selects the row under the pointer, then
 * shows the context menu.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListPopupMouseListener extends MouseAdapter {

  ListPopupMouseListener(ItemChooserDialog owner) {
    this.owner = owner;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2) {
      owner.applySelection();
      owner.refreshDetail();
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (!e.isPopupTrigger()) {
      return;
    }
    e.consume();

    // Context menu will show, go ahead and explicitly select if possible...
    int index = owner.list.locationToIndex(e.getPoint());
    // Selecting first makes the menu refer to the row that was clicked rather than the earlier
    // selection.
    owner.list.setSelectedIndex(index);

    owner.showContextMenu(e);
  }

  final ItemChooserDialog owner;
}
