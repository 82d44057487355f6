package unnamed;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A popup-trigger mouse event passed up the component tree; each binding it passes adds itself,
 * so that the popup can show the menu items of all of them.
 */
public class PopupMouseEvent extends MouseEvent {

    private static final long serialVersionUID = 4186350934416853129L;

    /** The bindings the event has passed, innermost first. */
    public final List<Object> owners = new ArrayList<>();

    public PopupMouseEvent(final MouseEvent e) {
        // Every field of the source event is copied, including the popup-trigger flag and the
        // button, so the event still reads as the original.
        super(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
                e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
    }

    public List<Object> getBindings() {
        // The live list is returned, not a copy, so bindings added through it go into the event
        // itself.
        return this.owners;
    }
}
