/*
 * Builds one entry of a font-family list. A named family yields a left-aligned row with the font's
 * name, followed by the settings' text drawn in that font at the settings' size. A null family
 * yields a separator row instead. toString returns the family name, or an empty string for the
 * separator, so each entry reads as its family.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

class FontSample extends JPanel {

	private static final long serialVersionUID = 1L;

	final Font font;
	final boolean fallback;
	final FontFamilyComboBox settings;

	FontSample(final FontFamilyComboBox settings, final String fontFamily) {
		this.settings = settings;
		if (fontFamily != null) {
			this.font = new Font(fontFamily, Font.PLAIN, settings.fontSize);
			this.fallback = false;
		} else {
			this.font = null;
			// A null family marks the separator entry, and font stays null; both toString and the
			// layout branch below check for this.
			this.fallback = true;
		}
		this.setOpaque(true);
		if (!this.fallback) {
			FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
			// A zero vertical gap keeps the row only as tall as its labels.
			layout.setVgap(0);
			this.setLayout(layout);
			JLabel label = new JLabel(this.font.getName());
			this.add(label);
			if (settings.fontName != null) {
				// keep only the characters this font can display
				StringBuilder sb = new StringBuilder();
				for (int index = 0; index < settings.fontName.length(); index++) {
					char c = settings.fontName.charAt(index);
					if (this.font.canDisplay(c)) {
						sb.append(c);
					}
				}
				label = new JLabel(sb.toString());
				label.setFont(this.font);
				this.add(label);
			}
		} else {
			this.setLayout(new BorderLayout());
			this.add(new JSeparator(JSeparator.HORIZONTAL), layoutConstraint);
		}
	}

	@Override
	public String toString() {
		if (this.font != null) {
			return this.font.getFamily();
		} else {
			return "";
		}
	}

	private static final String layoutConstraint;
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// XOR-decodes the constant in place
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 7;
				break;
			case 1:
				key = 60;
				break;
			case 2:
				key = 42;
				break;
			case 3:
				key = 40;
				break;
			case 4:
				key = 78;
				break;
			case 5:
				key = 51;
				break;
			default:
				key = 8;
				break;
			}
			chars[index] = (char) (chars[index] ^ (37 ^ key));
			index++;
		} while (index < chars.length);
		layoutConstraint = new String(chars).intern();
	}

}
