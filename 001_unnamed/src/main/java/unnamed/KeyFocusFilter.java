/*
 * Key filter for a FocusAwareField that claims every key event while the field's model is focused
 * and reports that it never accepts input.
 */
package unnamed;

import java.awt.event.KeyEvent;

class KeyFocusFilter implements KeyFilter
{
    final FocusAwareField owner;
    
    KeyFocusFilter(final FocusAwareField focusAwareField) {
        owner = focusAwareField;
    }
    
    @Override
    public boolean matchesKey(final KeyEvent keyEvent) {
        return FocusAwareField.model(owner).focused;
    }
    
    @Override
    public boolean isAcceptingInput() {
        return false;
    }
}
