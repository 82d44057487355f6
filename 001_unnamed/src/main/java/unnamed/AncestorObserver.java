/*
 * Ties a property editor's listeners to whether its component sits in a displayed hierarchy.
 * Gaining an ancestor resets the editor's state and registers this object on the property id and
 * value key. It also registers the editor's observer on the selection root and adds its mouse
 * listener. Losing the ancestor removes each of these again. Observer updates pass the new value
 * pair to the editor.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

final class AncestorObserver extends ComponentAdapter implements AncestorListener, Observer {
	final BasePropertyEditor<?> owner;

	AncestorObserver(BasePropertyEditor<?> owner) {
		this.owner = owner;
	}

	@Override
	public void ancestorAdded(AncestorEvent e) {
		// A null pair is applied before any update arrives.
		owner.applyState((ValuePair3) null);
		owner.getAccessor().addObserver(owner.getPropertyId(), this);
		owner.getAccessor().addObserver(Bindable.VALUE_KEY, this);
		
		SelectionManager.getInstance().addRootObserver(owner.observer);
		owner.getComponent().addMouseListener(owner.mouseListener);
	}

	@Override
	public void ancestorMoved(AncestorEvent e) {
	}

	@Override
	public void ancestorRemoved(AncestorEvent e) {
		owner.getAccessor().removeObserver(owner.getPropertyId(), this);
		owner.getAccessor().removeObserver(Bindable.VALUE_KEY, this);
		
		SelectionManager.getInstance().removeRootObserver(owner.observer);
		owner.getComponent().removeMouseListener(owner.mouseListener);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument must be a ValuePair3 or null, or the cast throws.
		ValuePair3 vp = (ValuePair3) arg;
		owner.applyState(vp);
	}
}
