package unnamed;

import java.util.EventListener;

/**
 * Listener notified of changes.
 */
public interface ChangeListener2 extends EventListener {

	public void onChange(Change change);

}
