package unnamed;

import java.util.EventListener;

/**
 * Listener for value events.
 *
 *
 */
public interface ValueListener3 extends EventListener {
	
	
	public void valueChanged(ValueEvent e);
	
}
