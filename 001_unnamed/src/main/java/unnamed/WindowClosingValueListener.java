/*
 * On closing, removes the panel from the current context's key filters and sets its result value
 * to -1.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingValueListener extends WindowAdapter {
    final ConceptValuesPanel owner;

    WindowClosingValueListener(ConceptValuesPanel panelConceptValues) {
        this.owner = panelConceptValues;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The context is used without a null check, so a current context must exist.
        AppContext3.current().removeKeyFilter(this.owner);
        this.owner.result.setValue(new Integer(-1));
    }
}
