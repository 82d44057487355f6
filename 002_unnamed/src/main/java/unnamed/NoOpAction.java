/*
 * Gives Action default members that ignore enabled state, stored values and property listeners, so
 * a lambda only needs to supply actionPerformed.
 */
package unnamed;

import java.beans.PropertyChangeListener;

import javax.swing.Action;

@FunctionalInterface
interface NoOpAction extends Action {

	@java.lang.Override
	default void setEnabled(boolean b) {
		// do nothing
	}

	@java.lang.Override
	default boolean isEnabled() {
		// Always reports disabled, because setEnabled discards its argument and there is no state
		// to change.
		return false;
	}


	@java.lang.Override
	default void putValue(String key, Object value) {
		// do nothing
	}

	@java.lang.Override
	default Object getValue(String key) {
		// Every key reads as absent, since putValue stores nothing.
		return null;
	}

	@java.lang.Override
	default void addPropertyChangeListener(PropertyChangeListener listener) {
		// do nothing
	}

	@java.lang.Override
	default void removePropertyChangeListener(PropertyChangeListener listener) {
		// do nothing
	}
}
