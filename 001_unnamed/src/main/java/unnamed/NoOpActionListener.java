/*
 * Action listener that keeps a reference to its DataEditorPanel but ignores every event, so firing
 * it changes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpActionListener implements ActionListener {

    /**
     * Outer class reference
     */
    final DataEditorPanel owner;

    NoOpActionListener(final DataEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) { }

}
