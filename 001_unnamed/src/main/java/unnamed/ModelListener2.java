/*
 * Callbacks for listeners told about item and structure changes in a model.
 */
package unnamed;

import java.util.EventListener;

public interface ModelListener2 extends EventListener {
    public void onItemAdded(ModelEvent event);
    public void onItemRemoved(ModelEvent event);
    public void onItemChanged(ModelEvent event);
    /**
     * Callers may pass null here; the tracker does after each rebuild.
     */
    public void onItemMoved(ModelEvent event);
    public void onStructureChanged(ModelEvent event);
}
