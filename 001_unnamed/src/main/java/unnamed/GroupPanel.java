/*
 * Lays out one bordered ItemPanel per modifier chord and checks their option rows together. Every
 * ItemPanel receives the same wrapped change callback, so an edit in any row runs the caller's
 * callback and then refresh. refresh finds the rows with identical settings across all items:
 * markMatches collects the rows of every panel into one list, clears all highlights, then
 * highlights each matching pair. isAllValid and isAllChecked combine the per-panel checks and stop
 * at the first panel that fails.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import input.modifiers.ModifierChord;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class GroupPanel extends JPanel {
	private static final long serialVersionUID = -7592507716837883231L;
	@NonNull
	private final List<ItemPanel> panels;
	
	@NonNull
	private final List<ModifierChord> items;
	
	@Nullable2
	private final Runnable onChange;
	
	private static final String[] labels;
	static {
		// decodes the obfuscated string table
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 2;
		int pos = -1;
		int key = 32;
		boolean secondPass = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 68;
					break;
				default:
					mask = 101;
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
			key = 61;
			secondPass = true;
		}
	}

	public GroupPanel(@NonNull List<ModifierChord> items, @NonNull final String t, @Nullable2 Runnable onChange) {
		super(new MigLayout(labels[5], labels[2], labels[0]));
		this.panels = new ArrayList<ItemPanel>();
		this.items = Objects.requireNonNull(items);
		// Wraps the optional caller callback: a null callback is skipped, but refresh still runs,
		// so highlighting stays current after every change.
		this.onChange = (() -> {
				if (onChange != null)
					onChange.run();
				this.refresh();
			});
		this.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), t));
		this.rebuild();
	}
	
	protected final void rebuild() {
		for (ModifierChord item : this.items) {
			this.setLayout(new MigLayout(labels[3], labels[1], labels[4]));
			this.add(this.createPanel(item));
		}
	}
	
	private JPanel createPanel(@NonNull ModifierChord item) {
		final ItemPanel ip = new ItemPanel(item, this.onChange);
		this.panels.add(ip);
		return ip;
	}
	
	public void refresh() {
		this.markMatches();
	}

	// highlights every pair of rows with the same settings and returns the number of such pairs
	public int markMatches() {
		int count = 0;
		List<OptionsPanel3> rows = new ArrayList<>();
		for (ItemPanel ip : this.panels) {
			rows.addAll(ip.getRows());
		}
		// Clears every highlight first, so rows that no longer match anything lose a highlight
		// left from an earlier call.
		for (OptionsPanel3 row : rows)
			row.setHighlight(false);
		// Compares each unordered pair once, because j starts after i. With three identical rows
		// the pairs (0,1), (0,2) and (1,2) give a count of 3, and one row can be highlighted by
		// several pairs.
		for (int i = 0; i < rows.size(); ) {
			for (int j = i + 1; j < rows.size(); ) {
				OptionsPanel3 row1 = rows.get(i);
				OptionsPanel3 row2 = rows.get(j);
				if (row1.sameSettings(row2)) {
					row1.setHighlight(true);
					row2.setHighlight(true);
					++count;
				}
				++j;
			}
			++i;
		}
		return count;
	}

	/**
	 * Stops at the first panel that reports false, so the row checks of the remaining panels do
	 * not run.
	 */
	public boolean isAllValid() {
		for (ItemPanel panel : this.panels)
			if (panel.isAllValid() == false)
				return false;
		return true;
	}

	public boolean isAllChecked() {
		for (ItemPanel panel : this.panels)
			if (panel.isAllChecked() == false)
				return false;
		return true;
	}
}
