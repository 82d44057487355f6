/*
 * Accepts key events only while the spinner's model is flagged as focused, a flag that
 * SpinnerFocusHandler sets and clears; isActive2 always reports false.
 */
package unnamed;

import java.awt.event.KeyEvent;

class SpinnerKeyFilter implements KeyFilter {
    final SpinnerEditor spinner;

    SpinnerKeyFilter(SpinnerEditor spinner) {
        this.spinner = spinner;
    }

    @Override
    public boolean isActive2() {
        return false;
    }

    @Override
    public boolean accepts(KeyEvent event) {
        return SpinnerEditor.getModel(spinner).focused;
    }
}
