/*
 * Paints an entry onto a Graphics2D and reports whether it is pickable; event handling is declined
 * by default.
 */
package unnamed;

import java.awt.Graphics2D;

public interface Renderer {
    boolean paint(Graphics2D g2d, Attachment2 env, Listenable entry);
    boolean isPickable(Listenable entry);

    default boolean handles(EventContext ctx) {
        return false;
    }
}
