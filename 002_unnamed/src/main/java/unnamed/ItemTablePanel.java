/*
 * Table editor that lists the entries of the model's campaign list, one row per entry and one
 * column per configured property. createTable and applyValue both go through populateTable. It
 * builds a row-by-column array with fillRow, installs it as a CampaignTableModel and then sets
 * width and header for the name, color and active columns, plus the loaded column when the model
 * is a Playlist. Clicks go to a TableSelectionListener, and fetchValue reports the whole Playlist
 * as a FULL_LIST TypedValue.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class ItemTablePanel extends AbstractTablePanel {

	protected ItemTablePanel(FieldConfig config) {
		super(config);
	}

	@Override
	protected JTable createTable() {
		JTable table = new DataTable(this);
		table.setShowGrid(false);
		table.setShowHorizontalLines(true);
		table.setRowSelectionAllowed(true);
		table.addMouseListener(new TableSelectionListener(this));
		populateTable(table);
		return table;
	}

	private void populateTable(JTable table) {
		DataModel model = getModel();
		boolean defaults = RuntimeFlags.getDefaultPrefix() != null;
		List<? extends Material3> playlist = (List<? extends Material3>) model.lookup(ColumnKey.CAMPAIGN_LIST);
		List<Property2> columns = getContext().getColumns();
		// Rows follow the list order and columns follow the getColumns order; fillRow fills one
		// row per entry.
		Object[][] data = new Object[playlist.size()][columns.size()];
		// without the prefix the first row is filled before the bounds check
		for (int i = 0; (i == 0 && !defaults) || i < playlist.size(); i++) {
			fillRow(data, playlist.get(i), i);
		}
		table.setModel(createModel(data, columns));
		configureNameColumn(table);
		configureColorColumn(table);
		configureActiveColumn(table);
		if (model instanceof Playlist) {
			configureLoadedColumn(table);
		}

	}

	/**
	 * JTable.getColumn throws IllegalArgumentException when no column matches, so each configure
	 * method needs a column whose identifier matches the field's enum name.
	 */
	private void configureLoadedColumn(JTable table) {
		SurveyField field = SurveyField.IS_LOADED;
		table.getColumn(field.name()).setPreferredWidth(23);
		table.getColumn(field.name()).setHeaderValue(field.getTitle().toString());
	}

	private void configureActiveColumn(JTable table) {
		SurveyField field = SurveyField.IS_ACTIVE;
		table.getColumn(field.name()).setPreferredWidth(12);
		table.getColumn(field.name()).setHeaderValue(field.getTitle().toString());
	}

	private void configureColorColumn(JTable table) {
		SurveyField field = SurveyField.COLOR;
		table.getColumn(field.name()).setPreferredWidth(12);
		table.getColumn(field.name()).setCellRenderer(createColorRenderer());
		table.getColumn(field.name()).setHeaderValue(field.getTitle().toString());
	}

	private void configureNameColumn(JTable table) {
		SurveyField column = SurveyField.DISPLAY_NAME;
		table.getColumn(column.name()).setPreferredWidth(100);
		table.getColumn(column.name()).setHeaderValue(column.getTitle().toString());
	}

	private TableCellRenderer createColorRenderer() {
		// Cells are opaque centred labels. A non-null Color sets the background, a formatted
		// tooltip and a black rounded border, and with a default prefix set that label is returned
		// as is. Otherwise, and for a null value, the label also takes its text and tooltip from
		// labels, so a red cell without a prefix shows labels[0] over red with tooltip labels[1].
		return (table, value, isSelected, hasFocus, row, column) -> {

			Color thisColor = (Color) value;
			String innerText;
			final JLabel label;
			boolean defaults = RuntimeFlags.getDefaultPrefix() != null;
			label = new JLabel("", JLabel.CENTER);
			label.setOpaque(true);
			if (thisColor != null) {
				label.setBackground(thisColor);
				label.setVisible(true);
				label.setToolTipText(Colors.format(thisColor));
				label.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, true));
				if (defaults) {
					return label;
				}
			}
			innerText = labels[0];
			label.setText(innerText);
			label.setToolTipText(labels[1]);
			return label;

		};
	}

	private DefaultTableModel createModel(Object[][] data, List<Property2> columns) {
		// The column list serves as the column identifiers and is also handed to the model.
		return new CampaignTableModel(this, data, columns.toArray(), columns);
	}

	private void fillRow(Object[][] data, Material3 campaign, int index) {
		boolean defaults = RuntimeFlags.getDefaultPrefix() != null;
		List<Property2> names = getContext().getColumns();
		// without the prefix the first cell is filled before the bounds check
		for (int i = 0; (i == 0 && !defaults) || i < names.size(); i++) {
			Property2 key = names.get(i);
			Object result = campaign.getValue(key);
			// Each cell holds the entry's value for that column's property, in column order.
			data[index][i] = result;
		}

	}

	@Override
	protected void applyValue(TypedValue value) {
		boolean defaults = RuntimeFlags.getDefaultPrefix() != null;
		// createTable already populates a new table; without a default prefix it is populated a
		// second time here.
		if (table == null) {
			table = createTable();
			if (!defaults) {
				populateTable(table);
			}
		} else {
			// An existing table is refilled from the current model.
			populateTable(table);
		}
		int selection = table.getSelectedRow();
		boolean includeSpacing = true;
		// Scrolls the table so that the cell rectangle for the selected row, including intercell
		// spacing, is visible.
		Rectangle r = table.getCellRect(selection, table.getSelectedRow(), includeSpacing);
		table.scrollRectToVisible(r);

	}

	@Override
	protected TypedValue fetchValue() {
		// Only a Playlist model yields a value; any other model gives null.
		if (getModel() instanceof Playlist) {
			Playlist playlist = ((Playlist) getModel());
			return new TypedValue(EventType.FULL_LIST, playlist);
		}
		return null;
	}

	/**
	 * Cell text and tooltip used by the color renderer.
	 */
	private static final String[] labels;
	static {
		// Decodes the string table.
		String[] thisArray = new String[2];
		int localStrings = 0;
		String thisMessage = "";
		int length = thisMessage.length();
		char cc = 3;
		int key = 106;
		int position = -1;
		while (true) {
			position++;
			String chunk = thisMessage.substring(position, position + cc);
			char[] chars = chunk.toCharArray();
			int arrayLength = chars.length;
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 40;
					break;
				default:
					mask = 65;
					break;
				}
				chars[i] = (char) (chars[i] ^ key ^ mask);
				i++;
			} while (i < arrayLength);
			thisArray[localStrings++] = new String(chars).intern();

			position += cc;
			if (position < length) {
				cc = thisMessage.charAt(position);
				continue;
			} else {
				break;
			}
		}
		labels = thisArray;
	}
}
