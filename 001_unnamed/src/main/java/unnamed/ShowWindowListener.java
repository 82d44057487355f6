/*
 * Makes the owning DataEditorPanel's subPanel visible on every action; it never hides it, so
 * repeated events leave it shown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowWindowListener implements ActionListener {

    /**
     * Outer class reference
     */
    final DataEditorPanel owner;

    ShowWindowListener(final DataEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        owner.subPanel.setVisible(true);
    }

}
