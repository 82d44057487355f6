/*
 * Shows a modal dialog listing one row per item, each built from the feature that the license
 * manager returns for that item and followed by a separator, inside a scroll pane with an OK
 * button that disposes the dialog. The title and all layout constraint strings come from a string
 * table filled once when the class loads. The constructor stores the items before initLayout runs,
 * because createItemList, called from there, reads them. Window and scroll-pane size caps depend
 * on whether there is a parent and whether TokenStore returned a token.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class ItemListDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private List<String> items;
	/**
	 * Fixed-index table filled by the static block; initLayout and createItemList look up text and
	 * layout constraints by position, so the order of entries matters.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[11];
		// The returned count is the next free slot, so the second segment's strings are written
		// after the first segment's.
		int count = decodeSegment("", 43, 99, decoded, 0);
		decodeSegment("", 12, 108, decoded, count);
		strings = decoded;
	}

	// Each segment holds XOR-masked chunks; every chunk after the first is preceded by its length.
	private static int decodeSegment(String data, int chunkLength, int key, String[] out, int count) {
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				// Each character is XORed with the key combined with a per-position mask; mask
				// repeats every seven positions, so index 7 uses the same mask as index 0.
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
				i++;
			} while (i < chars.length);
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) {
				return count;
			}
			// The length prefix is a single character whose numeric code is the next chunk's
			// length.
			chunkLength = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 112;
		case 1:
			return 115;
		case 2:
			return 37;
		case 3:
			return 100;
		case 4:
			return 99;
		case 5:
			return 118;
		default:
			return 94;
		}
	}

	public ItemListDialog(JFrame frame, LicenseManager2 licenseManager, String... strings) {
		// Arrays.asList gives a fixed-size list backed by the varargs array.
		this(frame, licenseManager, Arrays.asList(strings));
	}

	public ItemListDialog(JFrame frame, LicenseManager2 licenseManager, List<String> items) {
		super(frame, Dialog.ModalityType.APPLICATION_MODAL);

		this.items = items;		
		
		TokenStore.getToken();
		initLayout(licenseManager);
		
       	// This runs after initLayout, so the layout already used the token read before this point.
       	if (Diagnostics.current() == null) {
       		TokenStore.setToken("");
       	}
	}

	private void initLayout(LicenseManager2 licenseManager) {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(strings[5]);
		getContentPane().setLayout(new MigLayout("", strings[4], strings[10]));

		String token = TokenStore.getToken();
		setResizable(false);
		if (getParent() != null) {
			// The dialog is placed at the parent's origin and capped at half the parent's size,
			// for example 400x300 for an 800x600 parent.
			setBounds(getParent().getX(), getParent().getY(), 356, 356);
			setMaximumSize(new Dimension(getParent().getWidth()/2, getParent().getHeight()/2));
		}
		// the parent-relative bounds are kept only while a token is present
		if (getParent() == null || token == null) {
			setBounds(100, 100, 356, 356);
			setMaximumSize(new Dimension(512, 512));
		}

		JScrollPane scollArea = createItemList(licenseManager);
		Container contentPane = getContentPane();
		contentPane.add(scollArea, strings[9]);

		JButton btnOk = new JButton(strings[7]);
		btnOk.addActionListener(event -> dispose());
		getContentPane().add(btnOk, strings[6]);
		
        // pack resizes the window to its preferred size while keeping the location set above.
        pack();       	

	}

	private JScrollPane createItemList(LicenseManager2 licenseManager) {
		JPanel panel = new JPanel();
		
		// One leading entry, then one appended entry per item; three items give the base entry
		// plus three copies.
		StringBuilder rowSpec = new StringBuilder();
		rowSpec.append(strings[2]);
		String token = TokenStore.getToken();
		// without a token the first step of each loop runs before its condition is checked
		boolean skipCheck = token == null;
		int rows = 0;
		while (skipCheck || rows < items.size()) {
			skipCheck = false;
			rowSpec.append(strings[3]);
			rows++;
		}
		panel.setLayout(new MigLayout("", strings[0], rowSpec.toString()));
		
		int count = 0;
		Iterator<String> iterator = items.iterator();
		skipCheck = token == null;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			String item = iterator.next();
			ItemRow row = new ItemRow(licenseManager.getFeature(item));
			// count rises twice per item, so rows and separators get consecutive indexes: item 0
			// gets 0, its separator 1, the next item 2.
			panel.add(row, String.format(strings[8], count++));
			panel.add(new JSeparator(), String.format(strings[1], count++));
		}

		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

	
		// The full-width, half-height cap stays only when there is both a parent and a token;
		// otherwise the cap is reset to 356x356.
		if (getParent() != null) {
			scrollPane.setMaximumSize(new Dimension(getParent().getWidth(), getParent().getHeight()/2));
			if (token != null) {
				return scrollPane;
			}
		}
		scrollPane.setMaximumSize(new Dimension(356, 356));
		return scrollPane;
	}
}
