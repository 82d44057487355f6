/*
 * Builds trees of Criterion tests and checks an object against them. Each node holds one criterion
 * plus an optional left node, which must match first, and an optional right node, which is tried
 * only when this node's own criterion fails. combine attaches another node to one of these slots,
 * based on the operator and a class-wide enabled flag that is false after class load. main builds
 * two small AND trees and logs whether a point and a string match them.
 */
package unnamed;

import java.awt.geom.Point2D;

// Recursive filter tree node for boolean criteria combination
public class FilterNode2 {

	/**
	 * A null condition makes matches return false whatever the children are.
	 */
	private Criterion condition = null;
	private FilterNode2 left = null;
	private FilterNode2 right = null;

	public FilterNode2(Criterion condition) {
		this.condition = condition;
	}

	/**
	 * Any earlier child in the chosen slot is replaced, and the flag is read anew on each call.
	 */
	public void combine(FilterNode2 other, LogicOperator gate) {
		boolean disabled = isDisabled();
		// AND sets the left branch and, unless disabled, falls through to the right one as well
		switch (gate) {
		case L_AND:
			this.left = other;
			if (disabled) return;
		// Operators other than L_AND land here and set only the right branch.
		default:
			this.right = other;
		}
	}

	/**
	 * Works as left AND (condition OR right): a failing left branch rejects at once, a passing
	 * condition accepts without looking at right, and only then does right decide.
	 */
	public boolean matches(Object item) {
		if (condition == null) return false;
		boolean pass = true;
		if (left != null) {
			pass = left.matches(item);
			if (!pass) return false;
		}
		if (condition.matches(item)) return true;
		boolean rightMatch = false;
		if (right != null) rightMatch = right.matches(item);
		return rightMatch;
	}

	/** The node of this filter tree whose condition tests the named property, or null when none does. */
	public FilterNode2 get(String property) {
		// Searches pre-order: this node, then the whole left subtree, then the right one, so a
		// match on the left wins.
		if (condition != null && java.util.Objects.equals(condition.getProperty(), property)) return this;
		FilterNode2 found = left != null ? left.get(property) : null;
		if (found == null && right != null) found = right.get(property);
		return found;
	}

	private static final String[] strings;
	/**
	 * Starts false, so isDisabled is true unless setEnabled(true) is called.
	 */
	private static boolean enabled = false;

	static {
		setEnabled(false);
		String[] decoded = new String[6];
		int count = 0;
		// Two encoded blocks of length-prefixed chunks, each block XOR-ed with its own key
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 11;
		int offset = -1;
		int key = 112;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 56;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 4;
			offset = -1;
			key = 16;
			lastBlock = true;
		}
		strings = decoded;
	}

	public static void main(String[] args) {
		// Two decimal criteria joined with AND
		FilterNode2 atMostHalf = new FilterNode2(new Criterion(strings[5], ComparisonOperator.O_LESS_OR_EQUAL, Double.valueOf(0.5), ValueType.V_DECIMAL));
		FilterNode2 atLeastHalf = new FilterNode2(new Criterion(strings[2], ComparisonOperator.O_HIGHER_OR_EQUAL, Double.valueOf(0.5), ValueType.V_DECIMAL));
		boolean disabled = isDisabled();
		atMostHalf.combine(atLeastHalf, LogicOperator.L_AND);
		double[] coords = new double[]{0.4,0.8};
		boolean valid = atMostHalf.matches(new Point2D.Double(coords[0], coords[1]));
		Log.Logs.debug(new StringBuilder(strings[0]).append(valid).toString());
		// Demo with string-based criteria
		FilterNode2 containsNode = new FilterNode2(new Criterion(null, ComparisonOperator.O_CONTAINS_CASE_SENSITIVE, strings[4], ValueType.V_STRING));
		FilterNode2 startsWithNode = new FilterNode2(new Criterion(null, ComparisonOperator.O_STARTS_WITH, "", ValueType.V_STRING));
		containsNode.combine(startsWithNode, LogicOperator.L_AND);
		boolean disabledStr = disabled;
		boolean matchStr = containsNode.matches(strings[1]);
		Log.Logs.debug(new StringBuilder(strings[3]).append(matchStr).toString());
		// Runs only when the flag was enabled at the moment main read it.
		if (!disabledStr) Diagnostics.setNames(new String[5]);
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		return (isEnabled() ? false : true);
	}

}
