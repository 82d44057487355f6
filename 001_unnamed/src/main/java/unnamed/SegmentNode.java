/*
 * Wraps one Segment2 as a tree item for its SegmentList and answers value lookups by key.
 * lookupValue returns null when there is no segment, calls invoke when the segment is a
 * NodeSource, and otherwise resolves the key against the segment through ComponentFactory.
 * resolveText turns the lookup result into text.
 */
package unnamed;

import annotations.Dynamic;

public class SegmentNode implements TreeItem {
	private static final String LOOKUP_KEY;
	private SegmentList owner;
	private Segment2 segment;

	static {
		// decode the stored lookup key
		char[] chars = "".toCharArray();
		int p = 0;
		do {
			int mask;
			switch (p % 7) {
			case 0:
				mask = 99;
				break;
			case 1:
				mask = 106;
				break;
			case 2:
				mask = 107;
				break;
			case 3:
				mask = 116;
				break;
			case 4:
				mask = 48;
				break;
			case 5:
				mask = 54;
				break;
			default:
				mask = 50;
				break;
			}
			chars[p] = (char) (chars[p] ^ (94 ^ mask));
			p++;
		} while (p < chars.length);
		LOOKUP_KEY = new String(chars).intern();
	}

	public SegmentList getOwner() {
		return this.owner;
	}

	public Segment2 getSegment() {
		return this.segment;
	}

	public SegmentNode(SegmentList owner, Segment2 segment) 
    {
        this.owner = owner;
        this.segment = segment;
    }
	  
	/**
	 * Reports true for every node.
	 */
	public boolean isVisible() {
	    return true;
	}

	@Dynamic
	public Object lookupValue(String key) {
	    if (this.segment == null) {
	    	return null;
	    } else if (this.segment instanceof NodeSource) {
	    	NodeSource nodeSource = (NodeSource) this.segment;
	    	// split("") breaks the key into one-character strings, so "ab" becomes {"a", "b"}. A
	    	// null key throws NullPointerException here.
	    	return nodeSource.invoke(SegmentNode.LOOKUP_KEY, key.split(""));
	    }
	    Object value = ComponentFactory.resolve(key, this.segment);
	    return value;
	}

	/**
	 * Returns null for any key.
	 */
	public Object findValueOrNull(String key) {
		return null;
	}

	/**
	 * Returns null for any key.
	 */
	public String formatValue(String key) {
		return null;
	}

	@Dynamic
	public Object resolveText(String expression) {
		Object obj = lookupValue(expression);
		// A null lookup result becomes an empty string.
		if (obj == null)
			return new String("");
		return obj.toString();
	}
}
