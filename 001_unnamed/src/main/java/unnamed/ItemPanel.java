/*
 * Shows one modifier chord as a bordered panel with one row per modifier state, and takes its
 * tooltip from the chord's derived key. rebuild creates the rows in state order. A state that is a
 * ModifierSet becomes an OptionsPanel3 row, which is kept in rows and gets the shared change
 * listener. Any other state becomes a plain label that no check sees. isAllValid and isAllChecked
 * walk only the kept rows, calling loadSettings or saveSettings respectively.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import input.modifiers.ModifierChord;
import input.modifiers.ModifierSet;
import input.modifiers.Modifiers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class ItemPanel extends JPanel {
	private static final long serialVersionUID = -4990050625432588048L;
	
	@Nullable2
	protected final Runnable changeListener;
	
	@NonNull
	protected final ModifierChord item;
	
	/**
	 * Holds only the OptionsPanel3 rows made by createRow. getRows returns this same list, not a
	 * copy.
	 */
	List<OptionsPanel3> rows;
	private static final String[] labels;
	static {
		// decodes the obfuscated string table
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 12;
		int pos = -1;
		int key = 66;
		boolean secondPass = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 112;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 26;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 19;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (secondPass) {
				labels = decoded;
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = 2;
			pos = -1;
			key = 90;
			secondPass = true;
		}
	}
	
	public ModifierChord getItem() {
		return this.item;
	}
	
	public List<OptionsPanel3> getRows() {
		return this.rows;
	}

	public ItemPanel(@NonNull ModifierChord item, @Nullable2 Runnable changeListener) {
		super(new MigLayout(labels[4], labels[0], labels[3]));
		this.rows = new ArrayList<OptionsPanel3>();
		this.item = Objects.requireNonNull(item);
		this.changeListener = changeListener;
		this.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ""));
		this.setToolTipText(this.item.getDerivedKey().toString());
		this.rebuild();
		// Runs loadSettings on the rows once during construction; the boolean result is discarded.
		this.isAllValid();
	}

	protected final void rebuild() {
		this.rows.clear();
		// n2 holds the state count and decides whether row texts get a suffix; with a single state
		// the row text is just the key text.
		for (int n2 = this.item.getStates().size(), i = 0; i < this.item.getStates().size(); i++) {
			final Modifiers mods = this.item.getStates().get(i);
			String n = this.item.getKey().toString();
			if (n2 > 1) {
				final StringBuilder sb = new StringBuilder(String.valueOf(n));
				// The suffix number is 1-based: with three states, indexes 0, 1 and 2 get 1, 2 and
				// 3 appended after labels[2].
				final StringBuilder sb2 = new StringBuilder(labels[2]).append(i + 1);
				sb2.append("");
				n = sb.append(sb2.toString()).toString();
			}
			this.add(this.createRow(mods, n));
		}
	}
	
	@NonNull
	protected final JPanel createRow(@NonNull Modifiers m, final @NonNull String text) {
		if (m instanceof ModifierSet) {
			ModifierSet ms = (ModifierSet) m;
			OptionsPanel3 panel = new OptionsPanel3(ms, text, this.changeListener);
			this.rows.add(panel);
			return panel;
		}
		// A state that is not a ModifierSet gets a display-only panel that is never added to rows,
		// so the validity and check passes skip it.
		final JPanel panel = new JPanel();
		panel.add(new JLabel(new StringBuilder(String.valueOf(text)).append(labels[1]).toString()));
		return panel;
	}

	/**
	 * Stops at the first row whose loadSettings returns false, so later rows are not loaded.
	 */
	public final boolean isAllValid() {
		for (OptionsPanel3 panel : this.rows)
			if (panel.loadSettings() == false)
				return false;
		return true;
	}
	
	public final boolean isAllChecked() {
		for (OptionsPanel3 panel : this.rows)
			if (panel.saveSettings() == false)
				return false;
		return true;
	}
}
