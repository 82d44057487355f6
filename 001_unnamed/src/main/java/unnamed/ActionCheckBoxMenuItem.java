/*
 * Check-box menu item that mirrors a ToggleMenuEntry. Its text and checked state are read from
 * that entry, and a single left press asks the entry to change through its callback instead of
 * toggling the item locally.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;

final class ActionCheckBoxMenuItem extends JCheckBoxMenuItem {
    final ToggleMenuEntry source;
    
    ActionCheckBoxMenuItem(final ToggleMenuEntry owner) {
        super();
        this.source = owner;
        this.syncState();
    }
    
    private void syncState() {
        this.setText(this.source.getText());
        this.setSelected(this.source.checkEnabled());
    }
    
    @Override
    protected void processMouseEvent(final MouseEvent me) {
    final boolean flagSet = Flags.isSet();
        // A single left press toggles the action; releases are not passed on.
        if (me.getID() == MouseEvent.MOUSE_PRESSED && me.getClickCount() == 1 && me.getButton() == MouseEvent.BUTTON1) {
            final boolean checked = this.source.checkEnabled();
            if (this.source.onChange != null) {
                this.source.onChange.accept(!checked);
            }
            // Re-reads state from the entry after the callback, so the check mark shows what the
            // entry reports, not a local toggle.
            this.syncState();
            if (flagSet){
                return ;
            }
        }
        if (me.getID() != MouseEvent.MOUSE_RELEASED) {
            super.processMouseEvent(me);
        }
    }
}
