package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class ListItemRenderer extends DefaultListCellRenderer {
	
	private static final long serialVersionUID = 1L;
	
	final ListOwner owner;
	
	ListItemRenderer(ListOwner owner) { this.owner = owner; }
	
	private static final String[] strings = decodeStrings();

	// Entries that are not available are drawn in light grey italics.
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		JLabel rendered = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		rendered.setBorder(BorderFactory.createEmptyBorder(1, 10, 2, 2));
		rendered.setFont(new Font(strings[1], Font.BOLD, 11));

		if (value instanceof Handle2 && !((Handle2) value).isAvailable()) {
			rendered.setFont(new Font(strings[0], Font.ITALIC, 11));
			rendered.setForeground(Color.LIGHT_GRAY);
		}

		return rendered;
	}


	// Splits the packed string into length-prefixed chunks and XOR-decodes each one.
	private static String[] decodeStrings() {
		String[] k = new String[2];
		int kct = 0;
		String k_tmp = "";
		int k_len = k_tmp.length();
		int ks = 6;
		int k_ofs = -1;

		while (true) {
			k_ofs += 1;
			char[] eb = (k_tmp.substring(k_ofs, k_ofs + ks))
					.toCharArray();

			int el = eb.length;
			int ei = 0;
			// the first character is always decoded, even for chunks of length zero or one
			do {
				eb[ei] = (char) (eb[ei] ^ ((ei % 7) != 0 ? ((ei % 7) != 1 ? ((ei % 7) != 2 ? ((ei % 7) != 3 ? ((ei % 7) != 4 ? ((ei % 7) != 5 ? 42 : 31) : 99) : 100) : 54) : 127) : 59) ^ 114);
				ei++;
			} while (ei < el);
			k[kct++] = new String(eb).intern();
			k_ofs += ks;
			if (k_ofs >= k_len) {
				break;
			}
			ks = k_tmp.charAt(k_ofs);
		}
		return k;
	}

}
