package unnamed;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A popup-trigger mouse event passed up the component tree; each editor it passes adds itself, so
 * that the popup can show the menu items of all of them.
 */
public class PopupEvent extends MouseEvent {

    private static final long serialVersionUID = -1370318567011429475L;

    /** The editors the event has passed, innermost first. */
    public final List<Object> menuHosts = new ArrayList<>();

    public PopupEvent(final MouseEvent e) {
        // Every field of e is copied, including the screen coordinates, click count, popup-trigger
        // flag and button, so this event stands in for e.
        super(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
                e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
    }

    /**
     * Returns the live list rather than a copy, so editors add themselves to it directly.
     */
    public List<Object> getEditors() {
        return this.menuHosts;
    }
}
