/*
 * Turns an EntryState, EntryAction or ValidationStatus2 cell value into text, a tooltip and a
 * 16-pixel icon. Outside normal mode, or for any other value, the labelled block ends in the
 * fallback: fixed text, the value's string form in the tooltip and an empty icon path.
 */
package unnamed;

import annotations.Nullable2;

import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.table.DefaultTableCellRenderer;

public class StatusTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * The texts are indexed 0 to 3: the icon path for actions, the fallback text, the prefix for
	 * action message keys and the prefix for the fallback tooltip.
	 */
	private static final String[] texts;
	static {
		texts = (new String[4]);
		for (int n = 0; n < texts.length; n++)
			texts[n] = ("").intern();
	}

	public StatusTableCellRenderer() {}

	@Override
	public void setValue(@Nullable2 Object value) {
		String text;
		String tooltip;
		String iconPath;
		final boolean hasBackedTable = EntryTable2.isNormalMode();
		// Every path through the block assigns all three locals, so they can be read after it. A
		// break, taken only in normal mode, skips the later checks.
		resolved: {
			if (value instanceof EntryState) {
				EntryState entryState = (EntryState) value;
				text = (entryState.getTitle());
				tooltip = (entryState.getTooltip());
				iconPath = (entryState.getIconName());
				if (hasBackedTable)
					break resolved;
			}
			if (value instanceof EntryAction) {
				EntryAction entryAction = (EntryAction) value;
				String type = texts[2];
				// The key is the prefix followed by the lowercased enum name; for example, IGNORE
				// gives the prefix plus "ignore". The text is the localized message and the
				// tooltip its default.
				LocalizedMessage message = new LocalizedMessage(
								type + entryAction.name().toLowerCase());
				text = message.toString();
				tooltip = message.getDefault().toString();
				iconPath = texts[0];
				if (hasBackedTable)
					break resolved;
			}
			if (value instanceof ValidationStatus2) {
				ValidationStatus2 validationStatus = (ValidationStatus2) value;
				text = validationStatus.getTitle();
				tooltip = validationStatus.getTooltip();
				iconPath = validationStatus.getIconName();
				if (hasBackedTable)
					break resolved;
			}
			text = (texts[1]);
			tooltip = texts[3] + Objects.toString(value);
			iconPath = "";
		}
		// setValue runs after the superclass has set its focus border, so this inset replaces it
		// on every call.
		this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		this.setText(text);
		this.setToolTipText(tooltip);
		this.setIcon(ImageIcons.loadIcon("", iconPath, 16));
	}
}
