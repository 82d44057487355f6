/*
 * Tracks a text editor's focus: gaining focus sets its flag and adds its key filter to the current
 * app context, and losing focus clears the flag and removes the filter.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusHandler implements FocusListener {
    final TextEditor owner;

    FocusHandler(TextEditor owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent evt) {
        this.owner.focused = false;
        AppContext3.findCurrent().ifPresent(context -> context.removeKeyFilter(this.owner.keyFilter));
    }

    @Override
    public void focusGained(FocusEvent evt) {
        this.owner.focused = true;
        AppContext3.findCurrent().ifPresent(context -> context.addKeyFilter(this.owner.keyFilter));
    }
}
