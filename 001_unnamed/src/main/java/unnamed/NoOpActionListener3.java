/*
 * Action listener tied to a DebugConfig that does nothing when an action fires; the owner it
 * stores is never read.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoOpActionListener3 implements ActionListener
{
    final DebugConfig owner;
    
    NoOpActionListener3(final DebugConfig debugConfig) {
        owner = debugConfig;
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
    }
}
