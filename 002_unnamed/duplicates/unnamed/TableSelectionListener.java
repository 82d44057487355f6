/*
 * Acts on left-button releases in an item table. It finds the item of the selected row in the
 * owner's campaign list, then acts on the selected column. A release in the loaded column shows
 * the item, and a release in the active column toggles whether the item is active. Both actions
 * end by scrolling the owner to the selection.
 */
package unnamed;

import annotations.NonNull;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

class TableSelectionListener
    extends MouseAdapter {

  public TableSelectionListener(ItemTablePanel owner) {
    this.owner = owner;
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    String cd
        = LayoutSpecBase.getDefaultPrefix();

    // Other buttons, a missing table or a row with no item leave everything untouched.
    if (e.getButton() != MouseEvent.BUTTON1) {
      return;
    }
    if (owner.table == null) {
      return;
    }

    int row = owner.table.getSelectedRow();
    Material3 item = itemAt(row);
    if (item == null) {
      return;
    }

    // After showing the item, the active-column check runs only when the default prefix is null.
    if (isColumnSelected(ItemColumn.IS_LOADED)) {
      showItem(item);
      if (cd != null) {
        return;
      }
    }

    if (isColumnSelected(ItemColumn.IS_ACTIVE)) {
      activateItem(item);
    }
  }

  private void showItem(@NonNull Material3 item) {
    String cd
        = LayoutSpecBase.getDefaultPrefix();
    // A loaded item is opened, and is displayed afterwards only when the prefix is null. An item
    // that is not loaded is displayed directly.
    if ((Boolean) item.getProperty(ItemColumn.IS_LOADED)) {
      AppContext4.getInstance().open(item, true, BackgroundTask.current());
      if (cd == null) {
        AppContext4.getInstance().display(item, BackgroundTask.current(), 0, true);
      }
    }
    else {
      AppContext4.getInstance().display(item, BackgroundTask.current(), 0, true);
    }
    owner.scrollToSelection((TypedValue) null);
  }

  private Material3 itemAt(int row) {
    String cd
        = LayoutSpecBase.getDefaultPrefix();
    // A negative row means there is no selected row to look up.
    if (row < 0) {
      return null;
    }
    Object data = owner.getState().getValue(ColumnKey.CAMPAIGN_LIST);

    // The row is read from the list only when the state value is a List and the prefix is
    // non-null.
    if (data instanceof List && cd != null) {
      return ((List<Material3>) data).get(row);
    }

    // Non-matching list.
    return null;
  }

  private void activateItem(Material3 item) {
    String cd
        = LayoutSpecBase.getDefaultPrefix();
    // Items that are not loaded are never activated.
    if (!(Boolean) item.getProperty(ItemColumn.IS_LOADED)) {
      return;
    }
    Registry2 item2 = Registry2.getInstance();
    // Activating the item that is already active switches to the default item, so a second click
    // turns it off. With a null prefix, the item is then made active again.
    if (Registry2.activeItem() == item) {
      item2.setActive(AppContext4.getInstance().getDefaultItem());
      if (cd == null) {
        item2.setActive((AppConfig) item);
      }
    }
    else {
      item2.setActive((AppConfig) item);
    }
    owner.scrollToSelection((TypedValue) null);
  }

  private boolean isColumnSelected(PropertyKey column) {
    if ((owner.table != null) && (column != null)) {
      if (owner.table.getColumnName(owner.table
          .getSelectedColumn()) == column.name()) {
        return true;
      }
    }
    return false;
  }

  final ItemTablePanel owner;
}
