/*
 * Adapts a list of Context4 rows into a Swing table model whose columns come from ItemColumn by
 * index. getValueAt reads one field per column. Only the selection column is editable, and editing
 * it asks the entry actions service to ignore or subscribe the row's item. The constructor keeps
 * the given list reference, so after the list changes, refresh must be called to redraw all rows.
 */
package unnamed;

import java.util.List;

import javax.swing.table.AbstractTableModel;

class ItemTableModel2 extends AbstractTableModel {
	private static final long serialVersionUID = -1849750454719642016L;

	/**
	 * The wildcard type lets the model read rows of any Context4 subtype, and it never adds to the
	 * list.
	 */
	private final List<? extends Context4> rows;

	public ItemTableModel2(List<? extends Context4> rows) {
		this.rows = rows;
	}

	/**
	 * Tells the table that all rows may have changed.
	 */
	public void refresh() {
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() { return rows.size(); }

	/**
	 * One column fewer than ItemColumn has constants.
	 */
	@Override
	public int getColumnCount() { return ItemColumn.values().length - 1; }

	@Override
	public String getColumnName(int column) { return ItemColumn.fromIndex(column).getTitle(); }

	@Override
	public Class<?> getColumnClass(int column) { return ItemColumn.fromIndex(column).getValueClass(); }

	@Override
	public Object getValueAt(int row, int column) {
		try {
			final Context4 context = rows.get(row);
			switch (ItemColumn.fromIndex(column)) {
				case idColumn: return context.getId();
				// The checkbox is ticked when the item is not ignored.
				case selectionColumn: return !context.isIgnored(); // use this column in checkbox mode
				case chargeColumn: return context.getCharge(false);
				// An ignored item shows EntryAction.IGNORE here instead of its own state.
				case stateColumn: return context.isIgnored() ? EntryAction.IGNORE : context.getState();
				case fileNameColumn: return context.getFileName();
				case nameColumn: return context.getName();
				case originColumn: return context.getOrigin();
				case dateColumn: return context.getDate(false);
				case projectNameColumn: return context.getProjectName();
				case projectIdColumn: return context.getProjectId();
				case originUserColumn: return context.getOriginUser();
				case importedIdColumn: return context.getImportedId();
				case filteredColumn: return context.getFiltered();
				case ignoredColumn: return context.isIgnored();
				case subscriptionState: return context.getSubscriptionState() == null ? ""
								: context.getSubscriptionState().getLabel();
				case defaultColumn:
				default: return null;
			}
		} catch (Exception e) {
			Log.logger.debug(Log.describe(e));
		}
		return null;
	}

	/**
	 * @param row
	 * @return the context shown in the given row
	 */
	public Context4 getRow(int row) { return this.rows.get(row); }

	@Override
	public boolean isCellEditable(int row, int column) {
		// A row without a source is always editable. Otherwise the edit is allowed only if the
		// entry table can handle the toggle a click would cause: SUBSCRIBE for an ignored item,
		// IGNORE for any other.
		if (column == ItemColumn.selectionColumn.getIndex()) {
			final Context4 context = this.rows.get(row);
			if (context.getSource() == null)
				return true;
			return EntryTable2.canHandle((Style2) context,
							context.isIgnored() ? EntryAction.SUBSCRIBE : EntryAction.IGNORE);
		}
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		try {
			final boolean hasBackedTable = EntryTable2.isNormalMode();
			boolean updateTable = hasBackedTable;
			final Context4 context = this.rows.get(row);
			switch (ItemColumn.fromIndex(column)) {
				case selectionColumn: {
					// Example: unticking passes false, so modeIgnore is true and the action is
					// IGNORE; ticking gives SUBSCRIBE.
					final boolean modeIgnore = !(Boolean) value;
					AppContext2.getServices().getEntryActions().handleAction((Style2) context,
									modeIgnore ? EntryAction.IGNORE : EntryAction.SUBSCRIBE);
					break;
				}
				default:
					// Edits to other columns do nothing and fire no update.
					updateTable = false;
					break;
			}
			// The row repaints only in normal mode; an exception is logged at debug level and
			// fires nothing.
			if (updateTable)
				fireTableRowsUpdated(row, row);
		} catch (Exception e) { Log.logger.debug(Log.describe(e)); }
	}
}
