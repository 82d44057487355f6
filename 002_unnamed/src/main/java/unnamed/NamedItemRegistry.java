/*
 * Extends the data source registry with a map of tree nodes keyed by each node's key, and returns
 * its category as the style. Registering a node whose key is already present replaces the earlier
 * node; null nodes are ignored.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class NamedItemRegistry extends ItemRegistry2 {

    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final float[] EMPTY_FLOATS = new float[0];

    protected BoundingBox2 category;

    public Map<String, TreeNode8> getEntries() {
        return entries;
    }

    private Map<String, TreeNode8> entries = new HashMap<>();

    @Override
    public BoundingBox2 getStyle(){
        return this.category;
    }

    public NamedItemRegistry(Context2 manager) {
        super(manager);
    }

    public void register(TreeNode8 entry) {
        if (entry == null) {
            return;
        }
        entries.put(entry.getKey(), entry);
    }

    public static NamedItemRegistry fromContext(Context2 manager) {
        // Throws ClassCastException when the context holds a registry of another type.
        return (NamedItemRegistry) manager.getRegistry();
    }

}
