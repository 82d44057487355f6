package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import input.keys.KeyBinding;
import input.keys.ModifierSet;
import input.keys.Modifiers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class GroupPanel extends JPanel{
	private static final long serialVersionUID = -4990050625432588048L;
	@Nullable
	protected final Runnable onChange;
	public KeyBinding getSection() {
	
		return section;
	}
	@NonNull
	protected final KeyBinding section;
	List<OptionsPanel> rows = new ArrayList<>();	
	public List<OptionsPanel> getRows() {
	
		return rows;
	}
	public GroupPanel(@NonNull KeyBinding section, @Nullable Runnable onChange) {
		super(new MigLayout(texts[0], texts[4], texts[2]));
		this.section = Objects.requireNonNull(section);
		this.onChange = onChange;
		this.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), ""));
		this.setToolTipText(this.section.getAlternateKey().toString());
		rebuild();
		isComplete();
	}
	protected final void rebuild() {
		rows.clear();
		int size = section.getModifierSets().size();
		for (int i = 0; i < section.getModifierSets().size(); i++) {
			//one row panel per modifier set of this key
			Modifiers rowData = (Modifiers) section.getModifierSets().get(i);
			String rowName = section.getKey().toString();
			if (size > 1)
				rowName += texts[3] + (i+1) + "";
			this.add(createRowPanel(rowData, rowName));
		}
	}
	/**
	 * Creates the row panel. A ModifierSet gets an options panel that is tracked as a row;
	 * any other modifiers only get a plain label.
	 * @param mods - the modifiers in this row
	 * @param name - the label of this row
	 * @return the row panel
	 */
	@NonNull
	protected final JPanel createRowPanel(@NonNull Modifiers mods, @NonNull String name) {
		if (mods instanceof ModifierSet modSet) {
			OptionsPanel optionsPanel = new OptionsPanel(modSet, name, onChange);
			rows.add(optionsPanel);
			return optionsPanel;
		}
		else {
			JPanel panel = new JPanel();
			panel.add(new JLabel(name + texts[1]));
			return panel;
		}
	}
	/**
	 * Checks if every row of the GroupPanel passes loadOptions.
	 */
	public final boolean isComplete() {
		for (var row : rows)
			if (!row.loadOptions())
				return false;
		return true;
	}
	/**
	 * Checks if every row of the GroupPanel passes saveOptions.
	 */
	public final boolean hasNoErrors() {
		for (var row : rows)
			if (!row.saveOptions())
				return false;
		return true;
	}
	private static final String[] texts;
	static {
		//unpacks the masked UI strings, stored as length-prefixed chunks in two blocks
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int partLength = '\r';
		int offset = -1;
		boolean secondBlock = false;
		while (true) {
			offset++;
			String part = packed.substring(offset, offset + partLength);
			decoded[count++] = unmask(part, secondBlock ? 118 : 26);
			offset += partLength;
			if (offset < length) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (secondBlock)
				break;
			packed = "";
			length = packed.length();
			partLength = '\u0002';
			offset = -1;
			secondBlock = true;
		}
		texts = decoded;
	}
	private static String unmask(String part, int seed) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ (seed ^ maskAt(i)));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	private static int maskAt(int index) {
		switch (index % 7) {
		case 0:
			return 16;
		case 1:
			return 125;
		case 2:
			return 57;
		case 3:
			return 84;
		case 4:
			return 66;
		case 5:
			return 5;
		default:
			return 101;
		}
	}
}
