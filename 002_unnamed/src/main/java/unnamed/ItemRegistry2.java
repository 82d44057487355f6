/*
 * Keeps data sources as keys of a concurrent map, each with the value zero, and offers add,
 * remove, clear, size and iteration. addEntry ignores null items and items whose secondary
 * bounding box fails BoundingBox2.isValid. Re-adding an item that is already present resets its
 * value to zero. ConcurrentHashMap rejects null keys, and iteration tolerates concurrent changes.
 */
package unnamed;

import annotations.NonNull;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class ItemRegistry2 implements PayloadHolder {

    @NonNull
    protected final Map<DataSource, Integer> counts;

    public Map<DataSource, Integer> getCounts() {
        return counts;
    }
    public boolean hasEntries(){
        return !this.counts.isEmpty();
    }
    public void removeEntry(DataSource item) {
         this.counts.remove(item);
    }
    public int getSize() {
        return this.counts.size();
    }

    public void clearEntries(){
        this.counts.clear();
    }

    public ItemRegistry2(@NonNull Context2 manager){
        this.counts = new ConcurrentHashMap<>();
        this.context = Objects.requireNonNull(manager);
    }
    @Deprecated
    Context2 context;
    @Deprecated
    public Context2 getContext(){
        return this.context;
    }

    public void forEachEntry(Consumer<DataSource> action){
        if (action == null || this.counts == null) {
            return;
        }
        // The key set is a live view, so entries added or removed while the action runs may or may
        // not be visited.
        Set<DataSource> tempKeys = this.counts.keySet();
        tempKeys.forEach(action);
    }

    public void addEntry(DataSource item) {
        if (item == null || !BoundingBox2.isValid(item.getSecondarySource())) {
            return;
        }
        this.counts.put(item, 0);
    }

    @Override
    public BoundingBox2 getStyle() {
        return null;
    }
}
