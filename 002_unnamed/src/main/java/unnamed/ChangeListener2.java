/*
 * Listener contract with one callback receiving each ChangeEvent3, typed as an EventListener.
 */
package unnamed;

import java.util.EventListener;

 public interface ChangeListener2 extends EventListener {
    public void onChange(ChangeEvent3 event);
}
