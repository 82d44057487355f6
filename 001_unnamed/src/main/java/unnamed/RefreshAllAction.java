/*
 * Swing action that walks every entry of the shared Events instance, refreshes only those
 * reporting that they need it, and then calls update once after the loop.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * The Class RefreshAllAction.
 */
class RefreshAllAction extends BaseAction {
    final ToolsPanel owner;

    RefreshAllAction(ToolsPanel owner, Object source, String name, Component c) {
        super(source, name, c);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Events hk = Events.getInstance();
        hk.getEntries().forEach(item -> {
            if (item.needsRefresh()) {
                item.refresh();
            }
        });
        hk.update();
    }
}
