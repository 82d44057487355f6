/*
 * Ties a ValueBinding to whether its component is attached to a shown ancestor hierarchy.
 * ancestorAdded refreshes the state, subscribes this listener to the model for both the binding's
 * property and Context3.ANY_PROPERTY, registers the binding's observer with Registry2 and adds its
 * mouse handler. ancestorRemoved undoes those four subscriptions. Model notifications reach
 * update, which forwards their argument to updateState.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/* package */ final class AncestorBindingListener extends ComponentAdapter implements AncestorListener, Observer {
	final ValueBinding<?> owner;
	
	/* package */ AncestorBindingListener(final ValueBinding<?> owner) {
		this.owner = owner;
	}
	
	@Override
	public void ancestorAdded(final AncestorEvent event) {
		// Passing null refreshes the state without a specific change record, before any
		// subscription exists.
		this.owner.updateState((Binding4) null);
		this.owner.getModel().addObserver(this.owner.getProperty(), this);
		this.owner.getModel().addObserver(Context3.ANY_PROPERTY, this);
		Registry2.getInstance().register(this.owner.observer);
		this.owner.getComponent().addMouseListener(this.owner.mouseHandler);
	}
	
	@Override
	public void ancestorRemoved(final AncestorEvent event) {
		this.owner.getModel().removeObserver(this.owner.getProperty(), this);
		this.owner.getModel().removeObserver(Context3.ANY_PROPERTY, this);
		Registry2.getInstance().unregister(this.owner.observer);
		this.owner.getComponent().removeMouseListener(this.owner.mouseHandler);
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// arg is cast to Binding4, so notifiers must pass a Binding4 or null; any other type
		// throws ClassCastException.
		this.owner.updateState((Binding4) arg);
	}
	
	@Override
	public void ancestorMoved(final AncestorEvent event) {
	}
}
