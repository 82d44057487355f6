/*
 * Listener callbacks that receive a Quad entry when one is added or removed.
 */
package unnamed;

import java.util.EventListener;

public interface TreeListener2 extends EventListener {

    void onEntryAdded(Quad entry);
    
    void onEntryRemoved(Quad entry);

}
