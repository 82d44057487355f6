package render;

import java.awt.Color;
import java.awt.Paint;

import unnamed.EventType;
import unnamed.HitInfo;
import unnamed.LocalizedMessage;

/**
 * A toolbar button with two states: each click switches the state, and while it is on the button shows its
 * "on" icon.
 */
public class ToggleItem extends BlendMode {

    private final Icon onIcon;
    private boolean on;

    public ToggleItem(Icon icon, Icon altIcon, Icon onIcon, Color pressed, LocalizedMessage message,
            EventType... events) {
        super(icon, altIcon, pressed, message, events);
        this.onIcon = onIcon;
    }

    public boolean isOn() {
        return on;
    }

    @Override
    public boolean fire(EventType type, HitInfo info) {
        // The state flips only when the callback ran, and after it, so isOn inside the callback
        // still gives the old state.
        if (super.fire(type, info)) {
            on = !on;
            return true;
        }
        return false;
    }

    @Override
    public Paint getIcon() {
        // Without an on icon the normal icons are shown in both states.
        return on && onIcon != null ? onIcon : super.getIcon();
    }

    @Override
    public Paint getAltIcon() {
        return on && onIcon != null ? onIcon : super.getAltIcon();
    }
}
