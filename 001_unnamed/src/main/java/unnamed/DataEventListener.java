/*
 * Callback for DataEvent notifications; extending EventListener lets it be kept in standard
 * listener lists.
 */
package unnamed;

import java.util.EventListener;

public interface DataEventListener extends EventListener {
	void dataChanged(DataEvent evt);
}
