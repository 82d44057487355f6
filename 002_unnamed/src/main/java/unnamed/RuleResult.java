package unnamed;

import annotations.Nullable;

public class RuleResult {

	public static final String category;

	/** The fixed (type) property logged by this rule. */
	@Nullable
	public PropertyKey item = null;
	
	/** The logged version of the value. */
	@Nullable
	public String value = null;
	
	/** Flag if the results are hidden in the UI by default. */ 
	public boolean collapsed;
	
	public RuleResult() {
		this.collapsed = false;
	}
	
	/**
	 * Returns a label for this rule result instance.
	 * Joins the item's key and the value with a delimiter.
	 *  
	 */
	@Nullable
	public String getLabel() {
		
		if(this.item == null) return null;
		StringBuilder label = new StringBuilder().append(item.getKey());

		label.append(strings[0]).append(this.value);
		
		return label.toString();
	}

	private static final String[] strings;

	// decodes the strings from length-prefixed chunks
	static {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int chunkLength = '\u0002';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 96;
						break;
					case 3:
						mask = 26;
						break;
					case 4:
						mask = 80;
						break;
					case 5:
						mask = 91;
						break;
					default:
						mask = 29;
						break;
				}
				chars[index] = (char) (chars[index] ^ (39 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= data.length())
				break;
			chunkLength = data.charAt(position);
		}
		strings = decoded;
		category = strings[1];
	}
}
