/*
 * Shows a list of FileRecord entries as table rows, one column per ColumnKind index, and lets the
 * user toggle each record between subscribed and ignored. getValueAt reads each cell straight from
 * the record, and any exception is logged at debug level, giving a null cell. The selection column
 * is editable only when the record has no conflict or Catalog allows the opposite choice.
 * setValueAt turns a checkbox change into a ConflictChoice action and then redraws that row.
 */
package unnamed;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model implementation for displaying subscription entries.
 * 
 */
class SubscriptionTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -1849750454719642016L;
	/**
	 * Refers to the list passed to the constructor and is read on every call, so whoever changes
	 * that list must call refresh afterwards.
	 */
	private final List<FileRecord> rows;

	public SubscriptionTableModel(List<FileRecord> rows) {
		this.rows = rows;
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		// One fewer column than there are ColumnKind constants.
		return ColumnKind.values().length - 1;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int colIdx) {
		return ColumnKind.ofIndex(colIdx).getTitle();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int colIdx) {
		return ColumnKind.ofIndex(colIdx).getColumnClass();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIdx, int colIdx) {
		try {
			FileRecord record = rows.get(rowIdx);
			switch (ColumnKind.ofIndex(colIdx)) {
			case idColumn:
				return record.getId();
			case selectionColumn:
				// The checkbox is the inverse of ignored: an ignored record shows false.
				return !record.isIgnored();
			case chargeColumn:
				return record.getCharge(false);
			case stateColumn:
				// An ignored record shows IGNORE whatever its stored state.
				return (record.isIgnored())? ConflictChoice.IGNORE : record.getState();
			case fileNameColumn:
				return record.getFileName();
			case nameColumn:
				return record.getName();
			case originColumn:
				return record.getOrigin();
			case dateColumn:
				return record.getDate(false);
			case projectNameColumn:
				return record.getProjectName();
			case projectIdColumn:
				return record.getProjectId();
			case originUserColumn:
				return record.getOriginUser();
			case importedIdColumn:
				return record.getImportedId();
			case filteredColumn:
				return record.isFiltered();
			case ignoredColumn:
				return record.isIgnored();
			case subscriptionState:
				if (record.getSubscriptionState() == null) {
					return "";
				}
				return record.getSubscriptionState().getLabel();
			default:
				break;
			}
		} catch (Exception e) {
			Log.Logs.debug(Log.describe(e));
		}
		return null;
	}

	/**
	 * Gets the item at the specified row.
	 * 
	 * @param rowIdx the row index
	 * @return the item
	 */
	public FileRecord getRow(int rowIdx) {
		return rows.get(rowIdx);
	}

	@Override
	public boolean isCellEditable(int rowIdx, int colIdx) {
		if (colIdx == ColumnKind.selectionColumn.getIndex()) {
			FileRecord record = rows.get(rowIdx);

			// A record without a conflict can always be toggled.
			if (record.getConflict() == null) {
				return true;
			}
			
			// Checks the choice the toggle would apply: an ignored record would become SUBSCRIBE,
			// any other record IGNORE.
			ConflictChoice option = (record.isIgnored()) ? ConflictChoice.SUBSCRIBE : ConflictChoice.IGNORE;
			
			return Catalog.isActionable(record, option);
					
		}
		return false;
	}

	@Override
	public void setValueAt(Object value, int rowIdx, int colIdx) {
		try {
			FileRecord record = rows.get(rowIdx);
			boolean rowUpdated = false;
			switch (ColumnKind.ofIndex(colIdx)) {
			case selectionColumn:
				// Unchecking sends false, so ignored is true and IGNORE is applied; checking
				// applies SUBSCRIBE.
				boolean ignored = !((Boolean) value);
				ConflictChoice actionKind = ignored ? ConflictChoice.IGNORE : ConflictChoice.SUBSCRIBE;
				AppContext3.getInstance().getActions().applyAction(record, actionKind);
				rowUpdated = true;
				break;

			default:
				break;
			}
			if (rowUpdated) {
				fireTableRowsUpdated(rowIdx, rowIdx);
			}
		} catch (Exception e) {
			Log.Logs.debug(Log.describe(e));
		}
	}
}
