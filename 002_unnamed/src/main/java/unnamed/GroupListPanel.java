package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import input.modifiers.ModifierChord;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class GroupListPanel extends JPanel {
	private static final long serialVersionUID = -7592507716837883231L;
	@NonNull
	private final List<ItemPanel> panels = new ArrayList<>();
	@NonNull
	private final List<ModifierChord> sections;
	@Nullable
	private final Runnable onChange;

	public GroupListPanel(@NonNull List<ModifierChord> model, @NonNull String title, @Nullable Runnable onChange) {
		super(new MigLayout(texts[4], texts[0], texts[5]));
		this.sections = Objects.requireNonNull(model);
		this.onChange = () -> {
			if (onChange != null)
				onChange.run();
			refresh();
		};
		this.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), title));
		rebuild();
	}

	protected final void rebuild() {
		for (ModifierChord section : sections) {
			setLayout(new MigLayout(texts[1], texts[2], texts[3]));
			add(createSectionPanel(section));
		}
	}

	/**
	 * Creates the panel for a single key, including a row panel for each of
	 * the key's modifier sets.
	 * 
	 * @param key - the key whose options will be displayed in this panel
	 * @return the panel that represents this key
	 */
	private JPanel createSectionPanel(@NonNull ModifierChord key) {
		ItemPanel panel = new ItemPanel(key, onChange);
		panels.add(panel);
		return panel;
	}

	public void refresh() { //re-highlights the rows whose options match another row
		matchPairs();
	}

	public int matchPairs() {
		//this is a brute-force approach, because it compares the options in all rows of the table

		int boundaryCrossed = 0;
		List<OptionsPanel3> rows = new ArrayList<>();
		for (var ep : panels) //create a list of all OptionsPanels
			rows.addAll(ep.getRows());

		for (OptionsPanel3 row : rows)
			row.setHighlight(false);

		for (int i = 0; i < rows.size(); i++)
			for (int j = i + 1; j < rows.size(); j++) {
				OptionsPanel3 a = rows.get(i);
				OptionsPanel3 b = rows.get(j);
				if (a.sameSettings(b)) {
					a.setHighlight(true);
					b.setHighlight(true);
					boundaryCrossed++;
				}
			}

		return boundaryCrossed;
	}

	/**
	 * Checks if all GroupPanels pass their isComplete tests.
	 */
	public boolean isComplete() {
		for (var ep : panels)
			if (!ep.isAllValid())
				return false;
		return true;
	}

	/**
	 * Checks if all GroupPanels pass their hasNoErrors tests.
	 */
	public boolean hasNoErrors() {
		for (var ep : panels)
			if (!ep.isAllChecked())
				return false;
		return true;
	}
	private static final String[] texts;
	static {
		//unpacks the masked UI strings, stored as length-prefixed chunks in two blocks
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int partLength = '\f';
		int offset = -1;
		boolean secondBlock = false;
		while (true) {
			offset++;
			String part = packed.substring(offset, offset + partLength);
			decoded[count++] = unmask(part, secondBlock ? 60 : 11);
			offset += partLength;
			if (offset < length) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (secondBlock)
				break;
			packed = "";
			length = packed.length();
			partLength = '\u0006';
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
			return 73;
		case 1:
			return 109;
		case 2:
			return 60;
		case 3:
			return 84;
		case 4:
			return 29;
		case 5:
			return 123;
		default:
			return 11;
		}
	}
}
