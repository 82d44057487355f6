/*
 * A callback that receives an EventContext and extends EventListener, so it can sit in listener
 * lists.
 */
package unnamed;

import java.util.EventListener;

public interface EventHandler2 extends EventListener {

	void handleEvent(EventContext eventContext);

}
