package unnamed;

import org.jogamp.java3d.Canvas3D;

/** Records which overlay elements and which scene element
 * (by kind) a pick currently resolves to. */
public class PickTarget {
    private Object detail = null;
    /** @see PickTarget.getSceneVertex */
    private int sceneVertex = -1;
    /** @see PickTarget.getSceneEdge */
    private int sceneEdge = -1;
    private int sceneFace = -1;
    private int overlayVertex = -1;
    private int overlayEdge = -1;
    private int overlayFace = -1;

	private Canvas3D canvas = null;
	private static final String[] strings;
    public Object getDetail() {
		return detail;
	}

	public int getSceneVertex() {
		return sceneVertex;
	}
	public int getSceneEdge() {
		return sceneEdge;
	}
	public int getSceneFace() {
		return sceneFace;
	}
	public int getOverlayVertex() {
		return overlayVertex;
	}
	public Canvas3D getCanvas() {
		return canvas;
	}
	public void setCanvas(@SuppressWarnings("hiding") Canvas3D canvas) {
		this.canvas = canvas;
	}
	public void setDetail(Object detail) {
		this.detail = detail;
	}
	public void setSceneVertex(int sceneVertex) {
		this.sceneVertex = sceneVertex;
	}
	public void setSceneEdge(int sceneEdge) {
		this.sceneEdge = sceneEdge;
	}
	public void setSceneFace(int sceneFace) {
		this.sceneFace = sceneFace;
	}
	public void setOverlayVertex(int overlayVertex) {
		this.overlayVertex = overlayVertex;
	}
	/** Promote the most appropriate single hit in this PickTarget to a PickAddress
	 *  Priority: overlay vertex below 1000 → overlay edge → overlay face → scene vertex → scene edge
	 *  → scene face → detail → overlay vertex of 1000 or above. Returns null if nothing is hit.
	 */
	public PickAddress toAddress() {
		// Overlay takes priority
		if (overlayVertex != -1 && overlayVertex < 1000)
			return new PickAddress(ElementKind.VERTEX, overlayVertex, PickLayer.OVERLAY);
		if (overlayEdge != -1) return new PickAddress(ElementKind.EDGE, overlayEdge, PickLayer.OVERLAY);
		if (overlayFace != -1) return new PickAddress(ElementKind.FACE, overlayFace, PickLayer.OVERLAY);
		if (sceneVertex != -1) return new PickAddress(ElementKind.VERTEX, sceneVertex, PickLayer.SCENE);
		if (sceneEdge != -1) return new PickAddress(ElementKind.EDGE, sceneEdge, PickLayer.SCENE);
		if (sceneFace != -1) return new PickAddress(ElementKind.FACE, sceneFace, PickLayer.SCENE);
		if (detail != null) return new PickAddress(ElementKind.DETAIL, detail, PickLayer.SCENE);
		if (overlayVertex != -1 && overlayVertex >= 1000) return new PickAddress(ElementKind.VERTEX, overlayVertex, PickLayer.OVERLAY);
		return null;
	}

	public void clear() {
		this.sceneVertex = -1;
		this.sceneEdge = -1;
		this.sceneFace = -1;
		this.overlayVertex = -1;
		this.overlayEdge = -1;
		this.overlayFace = -1;
		this.canvas = null;
		this.detail = null;
	}

    /** Copy all resolved target fields from {@code other} into this instance. */
    public void copyFrom(PickTarget other) {
        sceneVertex = other.sceneVertex;
        sceneEdge = other.sceneEdge;
        sceneFace = other.sceneFace;
        overlayVertex = other.overlayVertex;
        overlayEdge = other.overlayEdge;
        overlayFace = other.overlayFace;
        canvas = other.canvas;
        detail = other.detail;
    }

    /** Returns true if this PickTarget has any resolved field set */
    public boolean hasAny() {
        return overlayVertex != -1 || overlayEdge != -1 || overlayFace != -1
            || sceneVertex != -1 || sceneEdge != -1 || sceneFace != -1
            || detail != null;
    }

    /** Scene fields */
    public boolean hasScene() {
        return sceneVertex != -1 || sceneEdge != -1 || sceneFace != -1 || detail != null;
    }

    /** Overlay fields */
    public boolean hasOverlay() {
        return overlayVertex != -1 || overlayEdge != -1 || overlayFace != -1;
    }

    /** Returns true if this PickTarget resolves to the given PickAddress.
     */
    public boolean matches(PickAddress addr) {
    	boolean result = false;
    	if (addr == null)
    		return result;
    	if (addr.index == -1)
    		return result;
    	find: for (ElementKind kind : ElementKind.values()) {
    		if (kind == addr.kind) {
    			for (PickLayer layer : PickLayer.values()) {
    				if (layer == addr.layer) {
    					switch (kind) {
    					case VERTEX:
    						if (layer == PickLayer.OVERLAY)
									return result = overlayVertex == addr.index;
    						if (layer == PickLayer.SCENE)
									return result = sceneVertex == addr.index;
    						break;
    					case EDGE:
    						if (layer == PickLayer.OVERLAY)
									return result = overlayEdge == addr.index;
    						if (layer == PickLayer.SCENE)
									return result = sceneEdge == addr.index;
    						break;
    					case FACE:
    						if (layer == PickLayer.OVERLAY)
									return result = overlayFace == addr.index;
    						if (layer == PickLayer.SCENE)
									return result = sceneFace == addr.index;
    						break;
    					case DETAIL:
    						if (layer == PickLayer.OVERLAY){
									return result = false;
								}
							if (layer == PickLayer.SCENE) {
									return result = detail == addr.detail;
    						}
							break;
    					default:
    						break find;
    					}
    				}
    			}
    		}
    	}
    	return result;
	}

	@Override
	public String toString() {
		if (!this.hasAny()) {
			return strings[0];
		}
		String result = "";
		if (sceneVertex != -1)
			result += strings[5] + sceneVertex;

		if (sceneEdge != -1)
			result += strings[6] + sceneEdge;
		if (sceneFace != -1)
			result += strings[7] + sceneFace;
		if (overlayVertex != -1)
			result += strings[3] + overlayVertex;
		if (overlayEdge != -1)
			result += strings[4] + overlayEdge;
		if (overlayFace != -1)
			result += strings[1] + overlayFace;
		if (detail != null)
			result += strings[2] + detail.toString();
		return result;
	}

    /** Pick footprint: size of the pick area in pixels, its spans, the flags of the pick and its render context. */
    private int size = -1;
    private int spanX = -1;
    private int spanY = -1;
    private int flags = 0;
    private RenderContext context = null;

    public int getSize() {
        return size;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public int getSpanX() {
        return spanX;
    }
    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }
    public int getSpanY() {
        return spanY;
    }
    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }
    public int getFlags() {
        return flags;
    }
    public void setFlags(int flags) {
        this.flags = flags;
    }
    public RenderContext getContext() {
        return context;
    }
    public void setContext(RenderContext context) {
        this.context = context;
    }

    /** Whether the pick footprint is unusable: no context, or a negative size or span. */
    public boolean isInvalid() {
        return context == null || size < 0 || spanX < 0 || spanY < 0;
    }

    /**
     * Takes what another pick resolved to (its overlay and scene vertex, edge and face, and its detail) as this
     * target's, keeping this target's canvas and footprint; with null nothing is resolved any more.
     */
    public void setAppearance(PickTarget resolved) {
        Canvas3D own = canvas;
        if (resolved == null) {
            clear();
        } else if (resolved != this) {
            copyFrom(resolved);
        }
        canvas = own;
    }

	static {
		String[] decoded = new String[8];
		int count = 0;
		// the table is stored as length-prefixed entries in two parts
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 5;
		int position = -1;
		int key = 10;
		boolean lastPart = false;
		while (true) {
			position++;
			decoded[count++] = decode(encoded.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = 8;
			position = -1;
			key = 13;
			lastPart = true;
		}
		strings = decoded;
	}

	/** Undoes the XOR masking of one entry of the string table. */
	private static String decode(String entry, int key) {
		char[] chars = entry.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 109;
				break;
			case 1:
				mask = 122;
				break;
			case 2:
				mask = 15;
				break;
			case 3:
				mask = 58;
				break;
			case 4:
				mask = 19;
				break;
			case 5:
				mask = 66;
				break;
			default:
				mask = 95;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
