/*
 * Builds one row for a font list. When a family name is given and FileUtils2.getFlag() returns
 * zero, the row shows the family name followed by sample text drawn in that font. Otherwise the
 * row shows only a horizontal separator. toString returns the family name, or an empty string for
 * a separator row.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

class FontPreviewPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	final Font font;
	final boolean fontMissing;
	final FontFamilyComboBox fontSpec;

	FontPreviewPanel(FontFamilyComboBox fontSpec, String fontFamily) {
		super();
		
		this.fontSpec = fontSpec;
		
		// fontMissing is true exactly when font is null, so later code can test either one.
		if (fontFamily != null && FileUtils2.getFlag() == 0) {
			this.font = new Font(fontFamily, Font.PLAIN, fontSpec.fontSize);
			this.fontMissing = false;
		} else {
			this.font = null;
			this.fontMissing = true;
		}
		this.setOpaque(true);

		// no font: fill the space with a separator
		if (this.fontMissing) {
			this.setLayout(new BorderLayout());
			this.add(new JSeparator(SwingConstants.HORIZONTAL), LAYOUT_CONSTRAINT);
			return;
		}

		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setVgap(0);
		this.setLayout(flowLayout);
		
		// add font family name
		this.add(new JLabel(this.font.getName()));

		// Without text in fontSpec.fontName, the row ends after the name label.
		if (fontSpec.fontName == null) {
			return;
		}

		// add sample characters

		StringBuilder string = new StringBuilder();
		
		// Keeps only the characters this font can render. If none qualify, the sample label is
		// empty.
		for (int i = 0; i < fontSpec.fontName.length(); i++) {
			char c = fontSpec.fontName.charAt(i);

			if (this.font.canDisplay(c)) {
				string.append(c);
			}
		}

		JLabel sampleLabel = new JLabel(string.toString());
		sampleLabel.setFont(this.font);
		
		this.add(sampleLabel);
	}

	@Override
	public String toString() {
		// Separator rows have a null font, hence the empty string.
		if (this.font != null) {
			return this.font.getFamily();
		} else {
			return "";
		}
	}

	private static final String LAYOUT_CONSTRAINT;

	// decodes the obfuscated layout constraint
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 103;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 21;
					break;
			}
			chars[i] ^= (char) (86 ^ mask);
			i++;
		} while (i < chars.length);
		LAYOUT_CONSTRAINT = new String(chars).intern();
	}
}
