package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

/**
 * Computes the orientation of a node from the mode settings
 * of its viewer.
 */
public class BoneAligner {

	/** Interpretation of first axis. */
	public int firstAxis = 1;
	
	/** Interpretation of second axis. */
	public int secondAxis = 2;
	
	/** Interpretation for third axis. */
	public int sign = -1;

	/** Model to send values to. */
	public RenderContext node;

	/** Viewer of the node, if it is a model view panel. */
	public ModelViewPanel source;


	/**
	 * Checks the source of constraint data.
	 */
	public BoneAligner(RenderContext node) {
		this.node = node;
		if ((node.getViewer() instanceof ModelViewPanel)) {
			source = (ModelViewPanel) node.getViewer();
			firstAxis = source.getColorMode();
			secondAxis = source.getStyleMode();
			sign = source.getDisplayMode();
		}
	}


	/**
	 * Checks whether anchor constraints are defined.
	 */
	public boolean hasSource() {
		return (source != null);
	}


	/**
	 * Computes updated orientation axes based on the mode key
	 * of the source.
	 */
	public Material2 computeOrientation(ContourData skeleton) {
		String m = (source != null) ? source.getModeKey() : null;
		if (m == null) return null;
		boolean safe = (source != null) && source.isUpdatePending();
		if (source != null) {
			return BoneAligner.computeFromName(skeleton, m, safe);
		}
		else {
			return BoneAligner.computeFromName(skeleton, m, safe);
		}
	}


	/**
	 * Computes orientation from the axes of the given node.
	 * 
	 * @param bone node supplying origin and axes
	 * @param color alignment variant
	 * @return material specifying new orientation
	 */
	private static Material2 computeAxisAligned(ContourData bone,
			int color) {
		if (bone == null) return null;
		Vector3fExt u1 = Geometry2.unitVector();
		Point3dExt spot = bone.getOrigin();
		Vector3dExt m1 = bone.getFirstAxis();
		Vector3dExt m2 = bone.getSecondAxis();
		Vector3dExt m3 = bone.getThirdAxis();
		
		// Third axis exactly vertical
		boolean edgeCase = (Math.abs(m3.y) == 1.0);
		
		Material2 newFrame = new Material2();
		newFrame.setOrigin(spot);
		Vector3fExt n1 = null;
		Vector3fExt n2 = null;
		switch(color) {
			case 1:
				if (edgeCase) {
					n1 = new Vector3fExt(m1);
					if ((Math.abs(n1.x) == 1) && (n1.x == 1)) {
						n1.set(-n1.x, -n1.y, -n1.z);
					}
					n2 = u1;
				}
				else {
					n1 = new Vector3fExt(m3);
					int z = 1;
					if ((Math.abs(n1.x) == 1) && (n1.x == 1)) {
						n1.set(-n1.x, -n1.y, -n1.z);
						z = -z;
					}
					n2 = new Vector3fExt(
							(float) (-z * m1.x), 
							(float) (-z * m1.y),
							(float) (-z * m1.z));
				}
				break;
			default:
				if (edgeCase) {
					n1 = new Vector3fExt(m2);
					if ((Math.abs(n1.x) == 1) && (n1.x == 1)) {
						n1.set(-n1.x, -n1.y, -n1.z);
					}
					n2 = u1;
				}
				else {
					n1 = new Vector3fExt(m3);
					int z = 1;
					if ((Math.abs(n1.x) == 1) && (n1.x == 1)) {
						n1.set(-n1.x, -n1.y, -n1.z);
						z = -z;
					}
					n2 = new Vector3fExt(
							(float) (z * m2.x), 
							(float) (z * m2.y),
							(float) (z * m2.z));
				}
		}
		newFrame.setFrame(n1, n2, false, false);
		return newFrame;
	}


	/**
	 * Computes orientation from the material of the given node,
	 * using a tolerance when testing for vertical axes.
	 * 
	 * @param bone node supplying the material
	 * @param color alignment variant
	 * @return material specifying new orientation, or <b>null</b>
	 * if the node has no material
	 */
	private static Material2 computeAxisAlignedSafe(ContourData bone,
			int color) {
		if (bone == null) return null;
		Vector3fExt u1 = Geometry2.unitVector();
		Material2 frame = bone.getMaterial();
		if (frame == null) return null;
		Point3dExt spot = frame.getOrigin();
		Vector3dExt m1 = frame.getFirstAxis();
		Vector3dExt m2 = frame.getSecondAxis();
		Vector3dExt m3 = frame.getThirdAxis();
		
		// Third axis nearly vertical
		double limit = 0.999;
		boolean edgeCase = (Math.abs(m3.y) > limit);
		
		Material2 newFrame = new Material2();
		newFrame.setOrigin(spot);
		Vector3fExt n1 = null;
		Vector3fExt n2 = null;
		switch(color) {
			case 1:
				if (edgeCase) {
					n1 = new Vector3fExt(m1);
					if ((Math.abs(n1.x) > limit) && (n1.x > limit)) {
						n1.negate();
					}
					n2 = u1;
				}
				else {
					n1 = new Vector3fExt(m3);
					int z = 1;
					if ((Math.abs(n1.x) > limit) && (n1.x > limit)) {
						n1.negate();
						z = -z;
					}
					n2 = new Vector3fExt(
							(float) (-z * m1.x), 
							(float) (-z * m1.y),
							(float) (-z * m1.z));
				}
				break;
			default:
				if (edgeCase) {
					n1 = new Vector3fExt(m2);
					if ((Math.abs(n1.x) > limit) && (n1.x > limit)) {
						n1.negate();
					}
					n2 = u1;
				}
				else {
					n1 = new Vector3fExt(m3);
					int z = 1;
					if ((Math.abs(n1.x) > limit) && (n1.x > limit)) {
						n1.negate();
						z = -z;
					}
					n2 = new Vector3fExt(
							(float) (z * m2.x), 
							(float) (z * m2.y),
							(float) (z * m2.z));
				}
		}
		newFrame.setFrame(n1, n2, true, true);
		return newFrame;
	}


	/**
	 * Aligns orientation based on the given mode key.
	 * 
	 * @param bone node to orient
	 * @param mode string indicating mode of operation
	 * @param safe flag indicating safe mode
	 * @return descriptor set with the new values
	 */
	public static Material2 computeFromName(ContourData bone, String mode,
			boolean safe) {
		boolean strict = isStrictMode();
		if (bone == null) return null;
		Material2 m = null;
		String ident = mode;

		// Dispatch on mode of operation
		computed: {
			switch (ident.hashCode()) {
			case 2030823:
				if (!ident.equals(keys[3])) return m;
				break computed;
			case 67167753:
				if (!ident.equals(keys[4])) return m;
				break computed;
			case 1771589183:
				if (!ident.equals(keys[2])) return m;
				break;
			case 1771589184:
				if (!ident.equals(keys[5])) return m;
				break;
			default:
				return m;
			}
			// Axis-aligned options
			int sys = (mode.equals(keys[0])) ? 1 : 2;
			m = null;
			if (safe) m = BoneAligner.computeAxisAlignedSafe(bone, sys);
			if (m == null) m = BoneAligner.computeAxisAligned(bone, sys);
			return m;
		}

		// Computed orientations
		int sys = (mode.equals(keys[1])) ? 1 : 2;
		
		// Get local geometrical data
		Material2 frame = bone.getMaterialAt(sys);
		if (frame == null) return null;
		m = new Material2();
		
		// Copy and correct orientation axes as necessary
		copy: {
			if (sys == 1) {
				m.setFrom(frame);
				if (strict) break copy;
			}
			m.setOrigin(frame.getOriginFloat());
			Vector3fExt ndir = frame.getDirection();
			Vector3fExt out = new Vector3fExt(ndir);
			out.negate();
			m.setFrame(out, bone.getMaterialAt(sys).getUpVector(),
					false, false);
		}
		double limit = 0.99;
		if (Math.abs(m.getNormalD().y) < limit) {

			// Make local axes point in the right directions
			Vector3dExt n1 = new Vector3dExt(m.getDirection());
			Vector3dExt n2 = new Vector3dExt(m.getUpVector());
			int variant = 0;
			int vertical = 0;
			check: {
				if (Math.abs(n1.y) > limit) {
					variant = 1;
					vertical = (n1.y > 0.0) ? 1 : -1;
					if (strict) break check;
				}
				if ((Math.abs(n2.y) > limit) && (n2.y < 0)) {
					variant = 2;
				}
			}
			switch(variant) {
			case 1:
				Vector3dExt n3 = null;
				Vector3dExt n4 = null;
				swap: {
					if (vertical == 1) {
						n3 = new Vector3dExt(-n2.x, -n2.y, -n2.z);
						n4 = new Vector3dExt(n1);
						if (strict) break swap;
					}
					n3 = new Vector3dExt(n2);
					n4 = new Vector3dExt(-n1.x, -n1.y, -n1.z);
				}
				m.setFrame(n3, n4,
						false, false);
				if (strict) return m;
				n1.negate();
				n2.negate();
				m.setFrame(n1, n2, false, false);
				break;
			case 2:
				n1.negate();
				n2.negate();
				m.setFrame(n1, n2, false, false);
				break;
			default:
			}
			if (strict) return m;
		}
		Vector3dExt n1 = new Vector3dExt(m.getDirection());
		Vector3dExt n2 = new Vector3dExt(m.getUpVector());
		if (n2.z < 0.0) {
			n1.negate();
			n2.negate();
			m.setFrame(n1, n2, false, false);
		}
		return m;
	}


	/** Flag for computing orientation. */
	private static boolean strictMode;


	/**
	 * Decides whether strict mode should be in effect.
	 */
	public static void setStrictMode(boolean flag) {
		strictMode = flag;
	}


	/**
	 * Checks whether strict mode is in effect.
	 * @return <b>true</b> if strict mode is in effect, <b>false</b>
	 * otherwise
	 */
	public static boolean isStrictMode() {
		return strictMode;
	}


	/**
	 * Checks whether lenient mode is in effect.
	 * @return <b>true</b> if lenient mode is in effect, <b>false</b>
	 * otherwise
	 */
	public static boolean isLenient() {
		return (!isStrictMode());
	}
	
	
	/** Mode keys used by <b>computeFromName</b>. */
	private static final String[] keys;
	static {
		String[] table = new String[6];
		int counter = 0;
		String raw = "";
		int extent = raw.length();
		setStrictMode(true);
		int blocking = 17;
		int ptr = -1;
		int k = 46;
		boolean lastBlock = false;
		// Each segment is preceded by its length; two encoded blocks are read
		while (true) {
			ptr += 1;
			char[] arr = raw.substring(ptr, ptr + blocking).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 38;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 21;
						break;
					case 4:
						mask = 42;
						break;
					case 5:
						mask = 78;
						break;
					default:
						mask = 117;
						break;
				}
				arr[i] = (char) (arr[i] ^ (k ^ mask));
				i++;
			} while (i < arr.length);
			table[counter++] = new String(arr).intern();
			if ((ptr += blocking) < extent) {
				blocking = raw.charAt(ptr);
				continue;
			}
			if (lastBlock) {
				break;
			}
			raw = "";
			extent = raw.length();
			blocking = 5;
			ptr = -1;
			k = 58;
			lastBlock = true;
		}
		keys = table;
	}

}
