package unnamed;

import java.awt.event.InputEvent;

/**
 * One mouse or key input event as the 3D views pass it to their tools: the kind of event, the
 * position, the buttons held, the positions where the gesture began, and the handler that receives
 * it. The event is a plain record; {@link #consume()} marks it as handled.
 */
public class KeyAction {

    /** Receives input events. */
    public interface Handler {
        void dispatch(KeyAction action);
    }

    /** Something an event comes from or refers to, in a render context. */
    public interface Source {
        Context getContext();
    }

    public MouseEventType type;
    public Handler handler;
    public Source source;
    /**
     * Typed Source, like source.
     */
    public Source context;
    public RenderState hit;

    /** Current position in component pixels. */
    public int x;
    public int y;
    /** Position of the last button press. */
    public int pressX;
    public int pressY;
    /** Position where the current drag started. */
    public int startX;
    public int startY;
    /** Origin of the edited shape's handle, and the anchor it is moved relative to. */
    public int originX;
    public int originY;
    public int anchorX;
    public int anchorY;
    /** Wheel rotation, in notches; summed when wheel events are merged. */
    public int wheelDelta;
    /** Whether a constraint key (shift) was held. */
    public boolean constrained;
    /** Modifier and button mask, as in {@link InputEvent#getModifiersEx()}. */
    public int modifiers;

    private boolean consumed;

    /**
     * Leaves every field zero, false or null, type included.
     */
    public KeyAction() {
    }

    public KeyAction(MouseEventType type, Handler handler, int x, int y, int modifiers) {
        this.type = type;
        this.handler = handler;
        this.x = x;
        this.y = y;
        this.modifiers = modifiers;
        // Taken from the mask once; later changes to modifiers do not update it.
        this.constrained = (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
    }

    public boolean isPrimaryButton() {
        // Extended masks: button 1 is primary, button 3 secondary, button 2 tertiary.
        return (modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0;
    }

    public boolean isSecondaryButton() {
        return (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0;
    }

    public boolean isTertiaryButton() {
        return (modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0;
    }

    public void consume() {
        // Only sets the flag; nothing here clears it. isConsumed and isHandled report the same
        // flag.
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public boolean isHandled() {
        return consumed;
    }

    /** Whether the event still concerns a filter that is armed (or not): unconsumed events match an armed filter. */
    public boolean matches(boolean armed) {
        // False whenever the filter is not armed, consumed or not; true only for armed and
        // unconsumed.
        return armed && !consumed;
    }
}
