package unnamed;

import java.util.EventListener;

/**
 * Interface for receiving and processing model events.
 */
public interface ModelListener2 extends EventListener {

	/**
     * Receives a model event.
	 */
	void onModelChanged(ModelEvent2 event);

}
