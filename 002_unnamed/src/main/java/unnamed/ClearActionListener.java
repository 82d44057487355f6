/*
 * Empties the frame's item map, the panel's name set, combo box and result box, then refreshes the
 * frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearActionListener implements ActionListener {
    final SearchPanel owner;
    ClearActionListener(SearchPanel ma) {
        this.owner = ma;
    }
    public void actionPerformed(ActionEvent e) {
        SearchPanel.getOwner(owner).itemsById.clear();
        owner.comboItems.clear();
        owner.filterCombo.removeAll();
        owner.resultsBox.removeAll();
        // Refresh runs last, so it works from the emptied data.
        SearchPanel.getOwner(owner).refresh();
    }
}
