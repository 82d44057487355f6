/*
 * On each action, passes the text of the owner's search field to its search panel's search method.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchActionListener implements ActionListener {
    final OptionsFrame owner;
    SearchActionListener(OptionsFrame owner) {
        this.owner = owner;
    }
    public void actionPerformed(ActionEvent e) {
        owner.searchPanel.search(owner.searchField.getText());
    }
}
