/*
 * Octree node that keeps Cell entries in a map keyed by each cell's name and remembers the
 * CellHost it belongs to. When intersection bounds are asked for and the root box is valid,
 * resolveBounds returns that box, otherwise the node's own bounds.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import lombok.Getter;

@Deprecated
public class KeyedNode extends BaseNode2 {

	public final static byte[] EMPTY_BYTES = new byte[0];
	public final static float[] EMPTY_FLOATS = new float[0];

	protected BoundingBox2 root;

	@Override
	public BoundingBox2 resolveBounds(boolean intersection) {
		if(intersection && BoundingBox2.isValid(root))
			return root;
		return super.getBounds();
	}

	@Getter
	private Map<String, Cell> entries = new HashMap<>();

	/**
	 * A cell whose name is already present replaces the earlier entry; null cells are ignored.
	 */
	public void register(Cell cell) {
	    if(cell == null)
	        return;
        entries.put(cell.getName(), cell);
	}

	private CellHost host;

	/** Registers the grid the node belongs to: it makes the node's children. */
	public void register(CellHost host) {
		this.host = host;
	}

	public CellHost getHost() {
		return host;
	}

	protected KeyedNode(BoundingBox2 root) {
		super(root);
	}

	public KeyedNode(KeyedNode model) {
		super(model);
	}

	public static Function<BoundingBox2, KeyedNode> factory() {
		return KeyedNode::new;
	}
}
