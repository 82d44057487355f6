/*
 * Builds a borderless panel holding an inner MigLayout panel that contains a ProgressPanel, with
 * every layout constraint read by index from a static table of decoded strings. The host can be
 * replaced later through setHost, while the editor is created once here and exposed through
 * getEditor.
 */
package unnamed;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class OptionsPanel5 extends JPanel {
	
	private static final long serialVersionUID = 1L;

    public void setHost(AppContext4 host) {
		this.host = host;
	}

	private ProgressPanel editor = null;

	public ProgressPanel getEditor() {
		return editor;
	}

	private AppContext4 host;
	private JPanel innerPanel = null;

	public OptionsPanel5(AppContext4 host) {
		setBorder(null); this.host = host;

		String[] s = strings;
		// The strings table is filled by the static initializer, which runs before any
		// constructor, so every index used here is already set.
		setLayout(new MigLayout(s[4], s[7], s[2]));

		innerPanel = new JPanel();
		add(innerPanel, s[6]);
		innerPanel.setLayout(new MigLayout(s[5], s[3], s[0]));

		editor = new ProgressPanel(false);		
		innerPanel.add(editor, s[1]);
	}

//@formatter:off
private static final String[] strings;
static {
	// Both loops share count, so the second loop's parts take the slots after the first loop's.
	String[] decoded = new String[8];
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	int partLength = 2;
	int offset = -1;
	while (true) {
		offset++;
		decoded[count++] = decode(packed.substring(offset, offset + partLength), 51);
		if ((offset += partLength) >= packedLength) {
			break;
		}
		// The character after each part is read as a number, the length of the next part.
		partLength = packed.charAt(offset);
	}

	packed = "";
	packedLength = packed.length();
	partLength = 36;
	offset = -1;
	while (true) {
		offset++;
		decoded[count++] = decode(packed.substring(offset, offset + partLength), 17);
		if ((offset += partLength) >= packedLength) {
			break;
		}
		partLength = packed.charAt(offset);
	}

	strings = decoded;
}

/** Decodes one packed part with the given key and the position-dependent mask. */
private static String decode(String part, int key) {
	char[] chars = part.toCharArray();
	int index = 0;
	do {
		int mask;
		// The mask cycles with period 7, so index 8 gives 8 % 7 = 1 and mask 108.
		switch (index % 7) {
			case 0:
				mask = 4;
				break;
			case 1:
				mask = 108;
				break;
			case 2:
				mask = 9;
				break;
			case 3:
				mask = 30;
				break;
			case 4:
				mask = 65;
				break;
			case 5:
				mask = 49;
				break;
			default:
				mask = 91;
				break;
		}
		// For key 51 at index 0 each char is XORed with 51 ^ 4 = 55.
		chars[index] = (char) (chars[index] ^ (key ^ mask));
		index++;
	} while (index < chars.length);
	// Interning makes equal decoded strings share one instance.
	return new String(chars).intern();
}
//@formatter:on

}
