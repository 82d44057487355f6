/*
 * Keeps the owner's model observer subscribed to its format preference only while the owning
 * component sits in a displayed hierarchy: it subscribes when an ancestor is added and
 * unsubscribes when one is removed, and ignores moves.
 */
package unnamed;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AncestorHandler implements AncestorListener {
    final ModelSpinner owner;

    AncestorHandler(ModelSpinner owner) {
        this.owner = owner;
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        PreferenceRegistry.removeObserver(owner.modelObserver, owner.format);
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        // The registration call takes an array, so the single format preference is wrapped in a
        // one-element array.
        PreferenceRegistry.addObserver2(owner.modelObserver, new Preference[]{owner.format});
    }
}
