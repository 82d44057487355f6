/*
 * Pairs an Analysis2 node with a Document5 style, either passed in or found through the node's
 * layer content by findStyle. Every construction path ends in the two-argument constructor, which
 * rejects a null node, while the style may be null.
 */
package unnamed;

import java.awt.Color;
import java.util.Objects;

import javafx.util.Pair;

public class NodeStylePair extends Pair<Analysis2,Document5>
{
	private final static String nullMessage;
	static
	{
		// decode the obfuscated message literal
		char[] chars = "".toCharArray();
		int i = 0;
		do
		{
			int mask;
			switch(i % 7)
			{
			case 0:
				mask = 125;
				break;
			case 1:
				mask = 65;
				break;
			case 2:
				mask = 67;
				break;
			case 3:
				mask = 17;
				break;
			case 4:
				mask = 114;
				break;
			case 5:
				mask = 36;
				break;
			default:
				mask = 28;
			}
			chars[i] = (char)(chars[i] ^ (3 ^ mask));
			i++;
		}
		while(i < chars.length);
		nullMessage = new String(chars).intern();
	}

	/**
	 * findStyle tolerates a null node and returns null, so a null node reaches the check below and
	 * throws NullPointerException.
	 */
	public NodeStylePair(Analysis2 v) { this(v, findStyle(v)); }

	public NodeStylePair(Analysis2 v, Document5 t){ super(v, t); Objects.requireNonNull(v, nullMessage); }

	/** The style document of the node: that of its layer's content; null when it has none. */
	static Document5 findStyle(Analysis2 v){
		Layer2 layer = v != null ? v.getLayer() : null;
		Element4 content = layer != null ? layer.getContent() : null;
		return content != null ? content.getDocument() : null;
	}

	public Analysis2 getNode(){return getKey();}
	public Document5 getStyle(){return getValue();}
	/**
	 * Safe to dereference because construction guarantees a non-null node.
	 */
	public Color getColor(){ return getNode().getColor(); }
}
