/*
 * Keeps a NumberSpinner's listener registered with UnitRegistry for the spinner's format only
 * while the spinner sits in a shown component tree. It is added when an ancestor appears and
 * removed when one goes.
 */
package unnamed;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AncestorSyncListener implements AncestorListener
{
    final NumberSpinner owner;
    
    AncestorSyncListener(final NumberSpinner numberSpinner) {
        owner = numberSpinner;
    }
    
    @Override
    public void ancestorRemoved(final AncestorEvent ancestorEvent) {
        UnitRegistry.removeObserver(owner.listener, owner.format);
    }
    
    @Override
    public void ancestorMoved(final AncestorEvent ancestorEvent) {
    }
    
    @Override
    public void ancestorAdded(final AncestorEvent ancestorEvent) {
        UnitRegistry.addObserver2(owner.listener, new Link[] { owner.format });
    }
}
