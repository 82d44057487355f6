/*
 * Records a single pick: an optional positioned node, an optional transform path, a target with
 * the source it came from, a mode, extra data, a scene reference and the time the record was made.
 * Most constructors copy an existing result and replace only its mode or node. The other
 * constructors build a new result from a point, a hit, a node or a path. sortByDistance reorders a
 * list of results in place by the distance of each node from a reference point. toString assembles
 * its text from a string table built in the static initializer.
 */
package unnamed;

import annotations.Nullable2;

import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.List;

public class PickResult2 implements Item2 {
	private PickSource source;
	public PickMode mode;
	private Object target;
	public Object extra;
	/**
	 * Set from the clock in every constructor, so a copy gets its own creation time rather than
	 * the original's.
	 */
	public final long timestamp;
	@Nullable2
	private final PositionedColor node;
	@Nullable2
	private TransformPair path;
	public AppContext sceneRef;
	
	public TransformPair getPath() {
		return path;
	}
	@Nullable2
	public PositionedColor getNode() {
		return node;
	}
	/**
	 * The target and its source are always assigned together here, and the copying constructors
	 * carry both over.
	 */
	public void setTarget(Object target, PickSource source) {
		this.source = source;
		this.target = target;
	}
	public Object getTarget() {
		return target;
	}
	public PickSource getSource() {
		return source;
	}
	@Nullable2
	public Point3dExt getShape() {
		// Null when there is no node; otherwise it is the node's own position.
		return node == null ? null : node.getPosition();
	}
	/**
	 * Copies field references from the old result, so the node, target and extra objects are
	 * shared with it.
	 */
	public PickResult2(PickResult2 old, PickMode newMode) {
		this.mode = newMode;
		this.node = old.getNode();
		this.target = old.target;
		this.sceneRef = old.sceneRef;
		this.source = old.source;
		this.extra = old.extra;
		this.path = old.path;
		this.timestamp = System.currentTimeMillis();
	}
	/** A copy of the result for the given mouse event. */
	public PickResult2(PickResult2 old, MouseMode mouseMode) {
		// The mode is looked up by constant name, and Enum.valueOf throws IllegalArgumentException
		// if PickMode has no constant with that name.
		this(old, PickMode.valueOf(mouseMode.name()));
	}

	/** A result at the target's point, for the given mouse event. */
	public PickResult2(geometry.EqualityTarget target, MouseMode mouseMode) {
		this(new Point3dExt(target.getX(), target.getY(), target.getZ()), PickMode.valueOf(mouseMode.name()));
	}

	public PickResult2(PickResult2 old, PositionedColor newNode) {
		this.mode = old.mode;
		this.node = newNode;
		this.target = old.target;
		this.sceneRef = old.sceneRef;
		this.source = old.source;
		this.extra = old.extra;
		this.path = old.path;
		this.timestamp = System.currentTimeMillis();
	}
	public PickResult2(PickResult2 old) {
		this(old, old.node);
	}
	/** A copy of the result whose node is at the hit's point. */
	public PickResult2(PickResult2 old, Hit hit) {
		// A hit without a point keeps the old node; otherwise the point is wrapped in a new
		// BasePoint3D.
		this(old, hit.getPoint() == null ? old.node : new BasePoint3D(hit.getPoint()));
	}
	/** A result at the hit's point. */
	public PickResult2(Hit hit) {
		this(hit.getPoint(), PickMode.DEFAULT);
	}
	public PickResult2(PositionedColor node) {
		this(node, PickMode.DEFAULT);
	}
	public PickResult2(Point3dExt node, PickMode mode) {
		this(new BasePoint3D(node), mode);
	}
	/**
	 * Base constructor: the target, source, path, extra and scene reference stay null until they
	 * are assigned.
	 */
	public PickResult2(PositionedColor node, PickMode mode) {
		this.node = node;
		this.timestamp = System.currentTimeMillis();
		this.mode = mode;
	}
	public PickResult2(TransformPair path, PickMode mode) {
		this((PositionedColor)null, mode);
		this.path = path;
	}
	@Override
	public String toString() {
    	// Each part is added only when its field is non-null, in this order: node position and
    	// layer, extra model, target, scene reference.
    	String s = STRINGS[6];
	    if (node != null) {
	        if (node.getPosition() != null) {
	            s += GeometryUtil.format(node.getPosition(), null, null) + STRINGS[1] + node.getLayer();
	        }
	    }
	    if (extra instanceof ActiveModel) {
	    	s += STRINGS[0] + ((ActiveModel)extra).getModelId() + STRINGS[8] + extra.getClass().getSimpleName();
	    }
	    if (target != null) {
	    	s += STRINGS[4] + source.toString() + STRINGS[3] + target.getClass().getSimpleName();
	    	if (target instanceof ActiveModel) {
		    	s += STRINGS[7] + ((ActiveModel)target).getModelId() + STRINGS[2] + (((ActiveModel)target).getModelName());
		    }
	    }
	    if (sceneRef != null) {
	    	s += STRINGS[5] + sceneRef.getLabel() + STRINGS[3] + sceneRef.getClass().getSimpleName();
	    }
		return s;
	}
	@Nullable2
	public Entity2 getTargetRef() {
		if (target instanceof Entity2) {
			return (Entity2)target;
		}
		return null;
	}
	/**
	 * Insertion sort. Each result goes before the first already-placed result with a strictly
	 * greater distance, so equal distances keep their input order. For example, distances 3, 1, 3,
	 * 2 become [3], then [1, 3], then [1, 3, 3], then [1, 2, 3, 3]. The method returns false and
	 * leaves the list unchanged when it is reported empty or ref is null.
	 */
	public static boolean sortByDistance(@Nullable2 List<PickResult2> results, Point3dExt ref) {
		if (CollectionUtil.isEmpty(results) || ref == null)
			return false;
		List<Double> resultDistances = new ArrayList<Double>();
		List<PickResult2> ret = new ArrayList<PickResult2>();
		for (PickResult2 result : results) {
			double dist = VectorMath.distance(result.getShape(), ref);
			int place = -1;
			for (int i = 0; i < resultDistances.size(); i++) {
				if (dist < resultDistances.get(i)) {
					place = i;
					break;
				}
			}
			if (place != -1) {
				ret.add(place, result);
				resultDistances.add(place, dist);
			}
			else {
				ret.add(result);
				resultDistances.add(dist);
			}
		}
		// The list is refilled in place, so the caller's reference sees the new order; this needs
		// a mutable list.
		results.clear();
		results.addAll(ret);
		return true;
	}

	private static String[] sharedStrings;
	private static final String[] STRINGS;

	// Decodes the string table used by toString.
	static {
		String[] table = new String[9];
		int count = 0;
		setSharedStrings(new String[5]);
		String data = "";
		int dataLength = data.length();
		int chunkLength = 18;
		int pos = -1;
		int key = 6;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 60;
					break;
				case 1:
					mask = 71;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 8;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 7;
			pos = -1;
			key = 123;
			lastPart = true;
		}
		STRINGS = table;
	}

	/**
	 * The static initializer first sets this to a new five-element array; later calls replace that
	 * array.
	 */
	public static void setSharedStrings(String[] ss) {
		sharedStrings = ss;
	}

	public static String[] getSharedStrings() {
		return sharedStrings;
	}
}
