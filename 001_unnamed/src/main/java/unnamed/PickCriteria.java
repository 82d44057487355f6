package unnamed;

import org.jogamp.java3d.Canvas3D;

/**
 * The {@code PickCriteria} class holds the picked scene elements (vertex,
 * edge, face and detail value), the picked overlay elements (vertex, edge
 * and face) and the canvas.
 * <p>
 * It turns the stored indices into a {@link Selection} descriptor carrying
 * its kind, index, and role. Overlay vertex indices below 1000 take
 * precedence over everything else; those of 1000 and above are used only
 * when nothing else is set.
 */
public class PickCriteria {

    private Object value = null;
    private int vertexIndex = -1;
    private int edgeIndex = -1;
    private int faceIndex = -1;
    private int overlayVertexIndex = -1;
    private int overlayEdgeIndex = -1;
    private int overlayFaceIndex = -1;
    private Canvas3D canvas = null;

    // ---------------------------------------------------------
    // Getters
    // ---------------------------------------------------------

    public Object getValue() {
        return value;
    }

    public int getVertexIndex() {
        return vertexIndex;
    }

    public int getEdgeIndex() {
        return edgeIndex;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public int getOverlayVertexIndex() {
        return overlayVertexIndex;
    }

    public Canvas3D getCanvas() {
        return canvas;
    }

    // ---------------------------------------------------------
    // Setters
    // ---------------------------------------------------------

    public void setCanvas(Canvas3D canvas) {
        this.canvas = canvas;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setVertexIndex(int vertexIndex) {
        this.vertexIndex = vertexIndex;
    }

    public void setEdgeIndex(int edgeIndex) {
        this.edgeIndex = edgeIndex;
    }

    public void setFaceIndex(int faceIndex) {
        this.faceIndex = faceIndex;
    }

    public void setOverlayVertexIndex(int overlayVertexIndex) {
        this.overlayVertexIndex = overlayVertexIndex;
    }

    // ---------------------------------------------------------
    // Utilities
    // ---------------------------------------------------------
 
    public Selection toDescriptor() {
    	if (overlayVertexIndex != -1) {
    		if (overlayVertexIndex < 1000) {
    	    	return new Selection(ElementKind.VERTEX, overlayVertexIndex, PickLayer.OVERLAY);
    		}
    	}
    	if (overlayEdgeIndex != -1) {
	    	return new Selection(ElementKind.EDGE, overlayEdgeIndex, PickLayer.OVERLAY);
    	}
    	if (overlayFaceIndex != -1) {
	    	return new Selection(ElementKind.FACE, overlayFaceIndex, PickLayer.OVERLAY);
    	}
    	if (vertexIndex != -1) {
	    	return new Selection(ElementKind.VERTEX, vertexIndex, PickLayer.SCENE);
    	}
    	if (edgeIndex != -1) {
    		return new Selection(ElementKind.EDGE, edgeIndex, PickLayer.SCENE);
    	}
    	if (faceIndex != -1) {
	    	return new Selection(ElementKind.FACE, faceIndex, PickLayer.SCENE);
    	}
    	if (value != null) {
	    	return new Selection(ElementKind.DETAIL, value, PickLayer.SCENE);
    	}
    	// overlay vertex indices of 1000 and above only when nothing else is set
    	if (overlayVertexIndex != -1) {
    		if (overlayVertexIndex >= 1000) {
    			return new Selection(ElementKind.VERTEX, overlayVertexIndex, PickLayer.OVERLAY);
    		}
    	}
    	
    	return null;
    }

    public void clear() {
    	vertexIndex = -1;
    	edgeIndex = -1;
    	faceIndex = -1;
    	overlayVertexIndex = -1;
    	overlayEdgeIndex = -1;
    	overlayFaceIndex = -1;
    	canvas = null;
    	value = null;
    	visualZone = internalZone = externalZone = tbZone = -1;
    	targets.clear();
    }

    public void copyFrom(PickCriteria other) {
        vertexIndex = other.vertexIndex;
        edgeIndex = other.edgeIndex;
        faceIndex = other.faceIndex;
        overlayVertexIndex = other.overlayVertexIndex;
        overlayEdgeIndex = other.overlayEdgeIndex;
        overlayFaceIndex = other.overlayFaceIndex;
        canvas = other.canvas;
        value = other.value;
        visualZone = other.visualZone;
        internalZone = other.internalZone;
        externalZone = other.externalZone;
        tbZone = other.tbZone;
        targets.clear();
        targets.addAll(other.targets);
    }

    
    /**
     * Returns {@code true} if any scene or overlay index or the value is set.
     *
     * @return {@code true} if at least one picking target is set.
     */
	public boolean hasAnyTarget() {
		if (overlayVertexIndex != -1) {
			return true;
		}
		if (overlayEdgeIndex != -1) {
			return true;
		}
		if (overlayFaceIndex != -1) {
			return true;
		}
		if (vertexIndex != -1) {
			return true;
		}
		if (edgeIndex != -1) {
			return true;
		}
		if (faceIndex != -1) {
			return true;
		}
		if (value != null) {
			return true;
		}
		return false;
	}


	/**
     * Returns {@code true} if any scene vertex, edge, face or the value is set.
     *
     * @return {@code true} if at least one scene target is set.
     */
	public boolean hasSceneTarget() {
		if (vertexIndex != -1) {
			return true;
		}
		if (edgeIndex != -1) {
			return true;
		}
		if (faceIndex != -1) {
			return true;
		}
		if (value != null) {
			return true;
		}
		return false;
	}


	/**
     * Returns {@code true} if any overlay vertex, edge or face is set.
     *
     * @return {@code true} if at least one overlay target is set.
     */
	public boolean hasOverlayTarget() {
		if (overlayVertexIndex != -1) {
			return true;
		}
		if (overlayEdgeIndex != -1) {
			return true;
		}
		if (overlayFaceIndex != -1) {
			return true;
		}
		return false;
	}


	public boolean matches(Selection selection) {
	    if (selection == null) return false;
	    if (selection.index == -1) return false;

	    for (ElementKind kind : ElementKind.values()) {

	        if (kind != selection.kind) continue;

	        for (PickLayer role : PickLayer.values()) {

	            if (role != selection.role) continue;

	            switch (kind) {
	            case VERTEX:
	            	switch (role) {
	            	case OVERLAY:
	            		return overlayVertexIndex == selection.index;
	            	case SCENE:
	            		return vertexIndex == selection.index;
            		default:
	            		break;
	            	}
	                break;
	            case EDGE:
	            	switch (role) {
	            	case OVERLAY:
	            		return overlayEdgeIndex == selection.index;
	            	case SCENE:
	            		return edgeIndex == selection.index;
            		default:
	            		break;
	            	}
	            	break;
	            case FACE:
	            	switch (role) {
	            	case OVERLAY:
	            		return overlayFaceIndex == selection.index;
	            	case SCENE:
	            		return faceIndex == selection.index;
            		default:
	            		break;
	            	}
	            	break;
	            case DETAIL:
	                switch (role) {
					case SCENE:
						return value == selection.payload;
					case OVERLAY:
						break;
					default:
						break;
	                
	                }
	                break;
	            default:
	                return false;
	            }
	        }
	    }
	    return false;
	}


	@Override
	public String toString() {
		if (!hasAnyTarget()) {
			return STRINGS[5];
		}
		String ret = "";
		if (vertexIndex != -1) {
			ret += STRINGS[7] + vertexIndex;
		}
		if (edgeIndex != -1) {
			ret += STRINGS[6] + edgeIndex;
		}
		if (faceIndex != -1) {
			ret += STRINGS[1] + faceIndex;
		}
		if (overlayVertexIndex != -1) {
			ret += STRINGS[0] + overlayVertexIndex;
		}
		if (overlayEdgeIndex != -1) {
			ret += STRINGS[2] + overlayEdgeIndex;
		}
		if (overlayFaceIndex != -1) {
			ret += STRINGS[4] + overlayFaceIndex;
		}
		if (value != null) {
			ret += STRINGS[3] + value.toString();
		}
		return ret;
	}

	private static final String[] STRINGS;

	// Decodes the string table used by toString.
	static {
		String[] table = new String[8];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 9;
		int pos = -1;
		int key = 122;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 87;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 44;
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
			chunkLength = 8;
			pos = -1;
			key = 119;
			lastPart = true;
		}
		STRINGS = table;
	}

    // the zones of the picked object's handles the pointer is in, -1 for none: the zone drawn around the object
    // (visual), the zones inside and outside its outline, and the zone of its top or bottom

    private int visualZone = -1;
    private int internalZone = -1;
    private int externalZone = -1;
    private int tbZone = -1;

    public int getVisualZone() {
        return visualZone;
    }

    public void setVisualZone(int visualZone) {
        this.visualZone = visualZone;
    }

    public int getInternalZone() {
        return internalZone;
    }

    public void setInternalZone(int internalZone) {
        this.internalZone = internalZone;
    }

    public int getExternalZone() {
        return externalZone;
    }

    public void setExternalZone(int externalZone) {
        this.externalZone = externalZone;
    }

    public int getTbZone() {
        return tbZone;
    }

    public void setTbZone(int tbZone) {
        this.tbZone = tbZone;
    }

    /** {@code true} if the pointer is in any zone of the picked object. */
    public boolean hasZone() {
        return visualZone != -1 || internalZone != -1 || externalZone != -1 || tbZone != -1;
    }

    /** The further objects picked along with the picked one's own parts (their handles or labels). */
    private final java.util.List<Object> targets = new java.util.ArrayList<>();

    public void addTarget(Object target) {
        if (target != null && !targets.contains(target)) {
            targets.add(target);
        }
    }

    public java.util.List<Object> getTargets() {
        return java.util.Collections.unmodifiableList(targets);
    }
}
