package render;

import java.awt.Color;
import java.awt.Paint;
import java.util.function.Consumer;

import unnamed.EventType;
import unnamed.HitInfo;
import unnamed.LocalizedMessage;

/**
 * A button of the navigation toolbar: an icon shown normally, one shown while the pointer is over it, a colour
 * while it is pressed, a tooltip message, and a callback run when one of its event kinds reaches it.
 */
public class BlendMode extends Item {

    private Paint pressedPaint;
    private LocalizedMessage message;
    private Consumer<HitInfo> callback;
    private final int mask;

    /** A square button of the given side, without icons yet. */
    public BlendMode(int size, LocalizedMessage message) {
        this.width = size;
        this.height = size;
        this.message = message;
        // This constructor fires the callback only on mouse release.
        this.mask = EventType.EVT_TYPE_MOUSE_RELEASED.bit();
    }

    /**
     * @param icon    icon shown normally
     * @param altIcon icon shown while the pointer is over the button
     * @param pressed colour shown while the button is pressed
     * @param events  event kinds that run the callback (mouse release if none)
     */
    public BlendMode(Icon icon, Icon altIcon, Color pressed, LocalizedMessage message, EventType... events) {
        this.icon = icon;
        this.altIcon = altIcon;
        this.pressedPaint = pressed;
        this.message = message;
        // Each side is the larger of the two icons; a missing icon counts as 0, and with both
        // missing the button is 0 by 0.
        this.width = Math.max(sizeOf(icon, true), sizeOf(altIcon, true));
        this.height = Math.max(sizeOf(icon, false), sizeOf(altIcon, false));
        int bits = 0;
        for (EventType event : events) {
            bits |= event.bit();
        }
        // With no event kinds given the mask falls back to mouse release, so the button always
        // reacts to something.
        this.mask = bits != 0 ? bits : EventType.EVT_TYPE_MOUSE_RELEASED.bit();
    }

    private static int sizeOf(Icon icon, boolean width) {
        if (icon == null) {
            return 0;
        }
        return width ? icon.getImage().getWidth() : icon.getImage().getHeight();
    }

    public Paint getPressedPaint() {
        return pressedPaint;
    }

    public LocalizedMessage getMessage() {
        return message;
    }

    public void setMessage(LocalizedMessage message) {
        this.message = message;
    }

    public void onClick(Consumer<HitInfo> callback) {
        this.callback = callback;
    }

    /**
     * Runs the callback if the button is visible and reacts to this kind of event.
     *
     * @return whether the callback ran
     */
    public boolean fire(EventType type, HitInfo info) {
        // A missing callback, a hidden button or an event kind outside the mask all report false.
        if (callback == null || !isVisible() || !type.matches(mask)) {
            return false;
        }
        callback.accept(info);
        return true;
    }

    /**
     * The same mask that fire checks.
     */
    @Override
    protected int eventMask() {
        return mask;
    }
}
