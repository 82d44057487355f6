package unnamed;

import geometry.ClickEvent;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.function.IntFunction;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class ClipboardMenu {
	public static boolean stripInvisible = true, collapseSpaces = false;

	private static final String[] replacements;

	static {
		// decodes two length-prefixed, XOR-masked string tables
		String[] decoded = new String[8];
		int count = 0;
		String[] blobs = { "", "" };
		char[] firstLengths = { '\u0002', '\u0006' };
		int[] keys = { 10, 112 };
		for (int part = 0; part < blobs.length; part++) {
			String blob = blobs[part];
			int length = blob.length();
			char partLength = firstLengths[part];
			int pos = -1;
			do {
				pos++;
				char[] chars = blob.substring(pos, pos + partLength).toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 109;
							break;
						case 1:
							mask = 11;
							break;
						case 2:
							mask = 126;
							break;
						case 3:
							mask = 92;
							break;
						case 4:
							mask = 20;
							break;
						case 5:
							mask = 115;
							break;
						default:
							mask = 61;
							break;
					}
					chars[j] = (char) (chars[j] ^ (keys[part] ^ mask));
					j++;
				} while (j < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += partLength;
				if (pos < length)
					partLength = blob.charAt(pos);
			} while (pos < length);
		}
		replacements = decoded;
	}

	public static String toText(ClickEvent f) {
		return NumberChecker.format(f);
	}

	public static String normalize(String pasteText) {
		return normalizeText(pasteText, stripInvisible, collapseSpaces);
	}
	public static String normalizeText(String pasteText,
			boolean stripInvisible, boolean collapseSpaces) {
		if (stripInvisible)
			pasteText = pasteText.replaceAll(UnitSystem.getInstance().getStripPattern(), "");
		if (collapseSpaces)
			pasteText = pasteText.replace("", "");
		return pasteText
				.trim()
				.replaceAll("", "")
				.replaceAll("", " ")
				.replaceAll(replacements[0], " ")
				.replaceAll(replacements[2], " ")
				.replaceAll(" ", "\t");
	}

	public ClipboardMenu(JTextField target, String menutext, String insert) {
		final JPopupMenu popup = new JPopupMenu();
		installComponentMenu(target, popup);
		final JMenuItem item = new JMenuItem(menutext);
		item.addActionListener(e -> {
			final StringSelection paste;
			if(insert.equals(""))
				paste = new StringSelection(normalize(target.getText()));
			else
				paste = new StringSelection(insert + "\t" + normalize(target.getText()));
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(paste, null);
		});
		popup.add(item);
	}

	public ClipboardMenu(JTextArea target, String menutext, String insert) {
		final JPopupMenu popup = new JPopupMenu();
		installComponentMenu(target, popup);
		final JMenuItem item = new JMenuItem(menutext);
		item.addActionListener(e -> {
			final StringSelection paste;
			if(insert.equals(""))
				paste = new StringSelection(target.getText());
			else
				paste = new StringSelection(insert + "\t" + target.getText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(paste, null);
		});
		popup.add(item);
	}

	public ClipboardMenu(JLabel target, String menutext, String insert, boolean isTooltip) {
		final JPopupMenu popup = new JPopupMenu();
		installComponentMenu(target, popup);
		final JMenuItem item = new JMenuItem(menutext);
		item.addActionListener(e -> {
			String text;
			if(isTooltip)
				text = target.getToolTipText();
			else
				text = target.getText();

			text = text.replace(replacements[6], "").replace(replacements[1], "").replace(replacements[5], "\n");

			if(insert != null && insert.equals("") && text.contains(insert) )
				text = text.substring(text.indexOf(insert));

			final StringSelection paste = new StringSelection(text);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(paste, null);
		});
		popup.add(item);
	}

	public static void addTableCopyMenu(JTable table, IntFunction<ClickEvent> getter, String header) {
		final JPopupMenu popup = new JPopupMenu();
		installTableMenu(table, popup);

		final JMenuItem item = new JMenuItem(SwingLocalizedMessage.getLocalString(replacements[3]));
		item.addActionListener(e -> {
			ClipboardUtil.setClipboardModel(getter.apply(table.getSelectedRow()));
		});
		popup.add(item);

		final JMenuItem item2 = new JMenuItem(SwingLocalizedMessage.getLocalString(replacements[4]));
		item2.addActionListener(e -> {
			int rowCount = ((DefaultTableModel) table.getModel()).getRowCount();

			StringBuilder stb = new StringBuilder(header);
			for(int i = 0; i < rowCount; i++){
				ClickEvent f = getter.apply(i);
				stb.append( String.format(replacements[7]) + toText(f));
			}
			ClipboardUtil.setClipboardText(stb.toString());
		});
		popup.add(item2);
	}

	protected static void installTableMenu(final JTable table, final JPopupMenu menu) {
		final TablePopupMouseListener adapter = new TablePopupMouseListener(table, menu);
		table.addMouseListener(adapter);
	}

	protected static void installComponentMenu(final Component ancestor, final JPopupMenu menu) {
		final PopupMenuMouseListener adapter = new PopupMenuMouseListener(menu);
		ancestor.addMouseListener(adapter);
	}
}
