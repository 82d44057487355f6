/*
 * Collects context-menu hosts along the component hierarchy. The first listener that sees a popup
 * trigger consumes it and wraps it in a PopupEvent. Each listener adds its host and redispatches
 * the event to its parent. When the state code is 0, the wrapping listener fills the menu after
 * the synchronous dispatch returns, by which point the outer hosts have been added.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupTriggerListener extends MouseAdapter {
    final BasePropertyEditor menuHost;

    PopupTriggerListener( final BasePropertyEditor menuHost ) { this.menuHost = menuHost; }

    @Override public void mouseReleased( MouseEvent inputEvent ) {
        final int state = ConfigBase.stateCode();
        if (!inputEvent.isPopupTrigger()) return;
        boolean rebuild = false;
        if (!(inputEvent instanceof PopupEvent)) {

            inputEvent.consume();
            inputEvent = new PopupEvent(inputEvent);
            rebuild = (state == 0);
        }

        final PopupEvent event = (PopupEvent) inputEvent;
        event.menuHosts.add(menuHost);
        menuHost.getComponent().getParent().dispatchEvent(event);
        if (rebuild) menuHost.addItems(event);
    }
}
