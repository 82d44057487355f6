package unnamed;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Brings a spinner's value up to date when the spinner is shown (added under a visible ancestor), and drops its
 * pending edit state when it is taken away.
 */
class SpinnerAncestorListener implements AncestorListener {

    final ModelSpinner spinner;

    SpinnerAncestorListener(ModelSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        // Swing also fires ancestorAdded when an ancestor becomes visible, so the value is
        // refreshed each time the spinner is shown.
        spinner.refresh();
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        spinner.resetEditor();
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
        // a move changes neither the value nor the edit state
    }
}
