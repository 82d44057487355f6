/*
 * Scene registry that also keeps Cells by name in a HashMap and reports a root box as its bounds.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class NamedSceneRegistry extends SceneRegistry
{
    public static final byte[] EMPTY_BYTES = new byte[]{};
    public static final float[] EMPTY_FLOATS = new float[0];

    /**
     * Returns the live map, so callers see and can change later registrations.
     */
    public Map<String, Cell> getNamedNodes() {
        return namedNodes;
    }

    private Map<String, Cell> namedNodes = new HashMap<>();

    @Override
    public BoundingBox2 getBounds() {
        return root;
    }

    protected BoundingBox2 root;

    public NamedSceneRegistry(SessionHolder owner) {
        super(owner);
    }

    /**
     * Ignores null; a second Cell with the same name replaces the first.
     */
    public void register(Cell namedNode) {
        if (namedNode == null) return;
        namedNodes.put(namedNode.getName(), namedNode);
    }

    /**
     * Casts the owner's registry, so it throws ClassCastException when the owner holds another
     * registry type.
     */
    public static NamedSceneRegistry fromOwner(SessionHolder owner) {
        return (NamedSceneRegistry) owner.getRegistry();
    }
}
