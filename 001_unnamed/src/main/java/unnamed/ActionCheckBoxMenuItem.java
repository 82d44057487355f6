package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;

final class ActionCheckBoxMenuItem extends JCheckBoxMenuItem {
    final ToggleAction source;
    
    ActionCheckBoxMenuItem(final ToggleAction owner) {
        super();
        this.source = owner;
        this.syncState();
    }
    
    private void syncState() {
        this.setText(this.source.getLabel());
        this.setSelected(this.source.isChecked());
    }
    
    @Override
    protected void processMouseEvent(final MouseEvent me) {
    final boolean flagSet = Flags.isSet();
        // A single left press toggles the action; releases are not passed on.
        if (me.getID() == 501 && me.getClickCount() == 1 && me.getButton() == 1) {
            final boolean checked = this.source.isChecked();
            if (this.source.onToggle != null) {
                this.source.onToggle.accept(!checked);
            }
            this.syncState();
            if (flagSet){
                return ;
            }
        }
        if (me.getID() != 502) {
            super.processMouseEvent(me);
        }
    }
}
