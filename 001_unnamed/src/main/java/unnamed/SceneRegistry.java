/*
 * Registry of scene nodes held as keys of a concurrent map and tied to a required owner. Nodes
 * enter only through addEntry, which filters by box validity; the other methods read, remove or
 * clear the same map.
 */
package unnamed;

import annotations.NonNull;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class SceneRegistry implements ContentProvider
{
    /**
     * addEntry always stores 0 as the value, and adding a node that is already present just stores
     * 0 again.
     */
    @NonNull
    protected final Map<SceneNode, Integer> entries = new ConcurrentHashMap<>();

    public Map<SceneNode, Integer> getEntries() {
        return entries;
    }

    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    /**
     * ConcurrentHashMap rejects null keys, so passing null throws NullPointerException.
     */
    public void removeEntry(SceneNode namedNode) {
        entries.remove(namedNode);
    }

    public int getSize() {
        return entries.size();
    }

    public void clearEntries() {
        entries.clear();
    }

    public SceneRegistry(@NonNull SessionHolder owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * Base registries report no bounds; the subclasses shown return their root box.
     */
    @Override
    public BoundingBox2 getBounds() {
        return null;
    }

    @Deprecated
    public SessionHolder getOwner() {
        return owner;
    }

    @Deprecated
    SessionHolder owner;

    /**
     * Iteration over ConcurrentHashMap keys is weakly consistent, so nodes added or removed during
     * the loop may or may not be seen.
     */
    public void forEachEntry(Consumer<SceneNode> action) {
         if (action == null || entries == null) return;

        entries.keySet().forEach(action);
    }

    /**
     * Skips null nodes and nodes whose getBox fails BoundingBox2.isValid.
     */
    public void addEntry(SceneNode namedNode) {
        if (namedNode == null) return;
        if (BoundingBox2.isValid(namedNode.getBox())) {
            entries.put(namedNode, 0);
        }
        else {
            return;
        }
    }
}
