/*
 * Forwards picking and painting to whatever the registry reports as active, but only when that
 * object is itself a Renderer; otherwise picking answers false and painting does nothing.
 */
package unnamed;

import java.awt.Graphics2D;

class DelegatingHandler implements Renderer {

    final AppContext2 owner;

    DelegatingHandler(AppContext2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean isPickable(Listenable item) {
        Item5 active = Registry2.getActive();
        if (active instanceof Renderer) {
            return ((Renderer) active).isPickable(item);
        }
        return false;
    }

    @Override
    public boolean paint(Graphics2D g, Attachment2 viewport, Listenable bounds) {
        Item5 active = Registry2.getActive();
        if (active instanceof Renderer) {
            ((Renderer) active).paint(g, viewport, bounds);
        }
        // Always false, because the delegate's own paint result is discarded.
        return false;
    }
}
