package unnamed;

/**
 * A mouse event on a 3D view, queued until its handler processes it: where it happened (view and
 * screen coordinates, and where the button was pressed), what kind of event it is, the wheel
 * turn, the view it happened in and the item under the pointer. A handler that acts on the event
 * consumes it so that no other handler does.
 */
public class HitInfo {

    /** Processes queued events. */
    public interface Handler {
        void handle(HitInfo info);
    }

    /** A view that events happen in. */
    public interface Source {
        RenderContext getRenderContext();
    }

    public int x;

    public int y;

    public int screenX;

    public int screenY;

    public int pressX;

    public int pressY;

    /** Wheel rotation; queued wheel events add up. */
    public int delta;

    public MouseEventType type;

    public MouseAction action;

    public Handler handler;

    public Source component;

    public RenderItem item;

    /** Whether the handle under the pointer is active. */
    public boolean active;

    /** Whether the view is mirrored. */
    public boolean flipped;

    /**
     * Never reset once set, so an event is consumed at most once.
     */
    private boolean consumed;

    public boolean isConsumed() {
        return consumed;
    }

    /** Marks the event as handled; true, so that a handler can return it. */
    public boolean consume() {
        consumed = true;
        return true;
    }

    /** Whether this is a drag event exactly when dragging is set. */
    public boolean matches(boolean dragging) {
        // True for a drag when dragging is set, and for any other type when it is not; a click
        // with dragging false matches.
        return dragging == (type == MouseEventType.MOUSE_DRAGGED);
    }
}
