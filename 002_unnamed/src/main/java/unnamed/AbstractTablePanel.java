/*
 * Base property editor that shows a TypedValue as a Swing table inside a scroll pane laid out with
 * MigLayout. createComponent builds the panel on first use through buildPanel, which asks the
 * subclass's createTable for the table. Subclasses therefore own the table's contents, and they
 * share the panel, table and scroll pane fields. select commits a value picked in the table, and
 * updateState re-applies the bound value once the superclass has updated.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractTablePanel extends PropertyEditor<TypedValue> {

	protected JPanel panel;
	protected JTable table;
	protected JScrollPane scrollPane;
	/**
	 * Read in order as MigLayout's layout, column and row constraints, and then as the constraint
	 * for adding the scroll pane.
	 */
	private static final String[] layoutStrings;

	static {
		// Decodes the string table from its two encoded parts.
		String[] localArray = new String[4];
		int goalIndex = 0;
		String string = "";
		int length = string.length();
		char firstStep = 8;
		int key = 89;
		boolean secondPart = false;
		int location = -1;
		while (true) {
			location++;
			char[] array = string.substring(location, location + firstStep).toCharArray();
			int iterationCount = array.length;
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 127;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 69;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 48;
					break;
				}
				array[index] = (char) (array[index] ^ key ^ mask);
				index++;
			} while (index < iterationCount);
			localArray[goalIndex++] = String.valueOf(array).intern();
			location = location + firstStep;
			if (location < length) {
				firstStep = string.charAt(location);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			string = "";
			length = string.length();
			firstStep = 13;
			key = 114;
			location = -1;
		}
		layoutStrings = localArray;
	}

	protected AbstractTablePanel(FieldConfig parameter) {
		super(parameter);
	}

	@Override
	protected FieldConfig getContext() {
		return (FieldConfig) context;
	}

	@Override
	protected JComponent createComponent() {
		// The panel is built only once, and later calls return the same instance.
		if (panel == null) {
			buildPanel();
		}
		return panel;
	}

	/**
	 * Replaces panel and table on each call, so calling it again drops the previous ones.
	 */
	protected JPanel buildPanel() {
		panel = new JPanel();
		table = createTable();
		panel.setLayout(new MigLayout(layoutStrings[0], layoutStrings[1], layoutStrings[2]));
		scrollPane = new JScrollPane(table);
		panel.add(scrollPane, layoutStrings[3]);
		panel.revalidate();
		return panel;
	}

	protected abstract JTable createTable();

	/** Commits the value picked in the table (the selected row) to the property. */
	public void select(TypedValue value) {
		commitValue(value);
	}

	@Override
	protected void updateState(Binding4 binding) {
		super.updateState(binding);
		accept((TypedValue) get());
	}

	@Override
	public TypedValue currentValue() {
		throw new UnsupportedOperationException();
	}

}
