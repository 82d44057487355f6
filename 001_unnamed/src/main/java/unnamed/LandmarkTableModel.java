package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the landmarks of an entity, one row per landmark, with the columns of {@link LandmarkColumn}: the
 * id (the landmark's weight), whether it is active (highlighted) and public (visible), whether it may be edited,
 * its name, its position and its note. Cells of a locked landmark can't be changed, except its active flag.
 */
public class LandmarkTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by column ordinal, in LandmarkColumn order; a new column needs an entry here and in
	 * COLUMN_CLASSES.
	 */
	private static final String[] COLUMN_NAMES = { "Id", "Active", "Public", "Editable", "Name", "X", "Y", "Z",
			"In data system", "Comment" };

	private static final Class<?>[] COLUMN_CLASSES = { Long.class, Boolean.class, Boolean.class, Boolean.class,
			String.class, Double.class, Double.class, Double.class, Boolean.class, String.class };

	/** Index of the column the rows are sorted by, -1 for none. */
	public int sortColumn = -1;

	private final Entity2 owner;
	private final List<Landmark> rows = new ArrayList<>();

	/** @param owner the entity whose landmarks the table edits; the rows are added by the caller */
	public LandmarkTableModel(@NonNull Entity2 owner) {
		this.owner = owner;
	}

	public Entity2 getOwner() {
		return owner;
	}

	/** The rows, in table order; the list is the model's own. */
	public List<Landmark> getRows() {
		// Changing this list fires no table event; call reload() afterwards.
		return rows;
	}

	public Landmark getRow(int rowNum) {
		return rows.get(rowNum);
	}

	public void addRow(Landmark row) {
		rows.add(row);
		// Notifies the table of the new last row only.
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public void removeRow(int rowNum) {
		// An index out of range is ignored and fires no event.
		if (rowNum < 0 || rowNum >= rows.size())
			return;
		rows.remove(rowNum);
		fireTableRowsDeleted(rowNum, rowNum);
	}

	/** Tells the table that all its cells may have changed. */
	public void reload() {
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return LandmarkColumn.values().length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	@Override
	public boolean isCellEditable(int rowNum, int column) {
		// Active stays editable on locked rows; id and editable columns fall to the default and
		// are never editable.
		switch (LandmarkColumn.values()[column]) {
		case activeColumn:
			return true;
		case publicColumn:
		case nameColumn:
		case XColumn:
		case YColumn:
		case ZColumn:
		case inDataSysColumn:
		case commentColumn:
			return rows.get(rowNum).isEditable();
		default:
			return false;
		}
	}

	@Override
	public Object getValueAt(int rowNum, int column) {
		Landmark landmark = rows.get(rowNum);
		switch (LandmarkColumn.values()[column]) {
		case idColumn:
			// The id column shows the landmark's weight.
			return landmark.getWeight();
		case activeColumn:
			return landmark.isHighlighted();
		case publicColumn:
			return landmark.isVisible();
		case editModeColumn:
			return landmark.isEditable();
		case nameColumn:
			return landmark.getName();
		case XColumn:
			return landmark.getX();
		case YColumn:
			return landmark.getY();
		case ZColumn:
			return landmark.getZ();
		case inDataSysColumn:
			return landmark.getInDataSys();
		// Only the comment column reaches the default.
		default:
			return landmark.getComment();
		}
	}

	@Override
	public void setValueAt(Object value, int rowNum, int column) {
		Landmark landmark = rows.get(rowNum);
		switch (LandmarkColumn.values()[column]) {
		case activeColumn:
			// Null or any non-Boolean value sets the flag to false.
			landmark.setHighlighted(Boolean.TRUE.equals(value));
			break;
		case publicColumn:
			landmark.setVisible(Boolean.TRUE.equals(value));
			break;
		case nameColumn:
			// A null name is stored as an empty name; a null comment stays null.
			landmark.setName(value == null ? "" : value.toString());
			break;
		case XColumn:
			// The value must be a Number: null throws NullPointerException, another type
			// ClassCastException.
			landmark.setX(((Number) value).doubleValue());
			break;
		case YColumn:
			landmark.setY(((Number) value).doubleValue());
			break;
		case ZColumn:
			landmark.setZ(((Number) value).doubleValue());
			break;
		case inDataSysColumn:
			landmark.setFlagged((Boolean) value);
			break;
		case commentColumn:
			landmark.setNote(value == null ? null : value.toString());
			break;
		default:
			// Columns that cannot be set return here without firing an update.
			return;
		}
		fireTableCellUpdated(rowNum, column);
	}
}
