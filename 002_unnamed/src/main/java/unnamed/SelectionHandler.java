package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Shows the details of the item chosen in the list of an {@link ItemChooserDialog} once the choice is made. */
class SelectionHandler implements ListSelectionListener {

  SelectionHandler(ItemChooserDialog owner) {
    this.owner = owner;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Skips the events fired while the choice is still being made, so the detail is refreshed once
    // for the final choice.
    if (e.getValueIsAdjusting()) {
      return;
    }
    owner.refreshDetail();
  }

  final ItemChooserDialog owner;
}
