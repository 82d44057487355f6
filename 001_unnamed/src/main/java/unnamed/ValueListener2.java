/*
 * Notified with a ValuePair2 each time a value is added or removed.
 */
package unnamed;

import java.util.EventListener;

public interface ValueListener2  extends EventListener {
	public void onValueAdded(ValuePair2 entry);
	public void onValueRemoved(ValuePair2 entry);
}
