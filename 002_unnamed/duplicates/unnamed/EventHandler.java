/*
 * Listener type whose implementations receive an Event2 through onEvent.
 */
package unnamed;

import java.util.EventListener;

public interface EventHandler extends EventListener {

    void onEvent(Event2 event);

}
