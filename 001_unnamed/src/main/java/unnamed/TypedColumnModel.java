/*
 * A table model whose column classes come from a list of PropertyKey, one per column in order;
 * only the column whose identifier is ColumnKey.IS_LOADED can be edited.
 */
package unnamed;

import java.awt.Color;
import java.util.List;

import javax.swing.table.DefaultTableModel;

class TypedColumnModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	
	Class<?> columnClasses[];

	TypedColumnModel(final CampaignTableView campaignView, final Object[][] data,
			final Object[] headers, final List<PropertyKey> list) { super(data, headers);
			owner = campaignView;
			// The list needs one entry per header, because getColumnClass indexes the resulting
			// array directly.
			columnClasses=toColumnClasses(list);
			}
	final CampaignTableView owner;

	private Class<?>[] toColumnClasses(final List<PropertyKey> list) {
		return list.stream().map(this::classFor).toArray(Class[]::new);
	}
	
	/**
	 * BOOLEAN, STRING and COLOR map to Boolean, String and Color, so JTable can choose a matching
	 * renderer; other types map to Object.
	 */
	private Class<?> classFor(final PropertyKey p) {
		switch(p.getType()) {
		case BOOLEAN: return Boolean.class;
		case STRING: return String.class;
		case COLOR: return  Color.class;
		}
		return Object.class;
	}

	public Class<?> getColumnClass(int columnIndex) {
		return columnClasses[columnIndex];
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Compared with ==, so the header must be that exact ColumnKey.IS_LOADED object.
		if (columnIdentifiers.elementAt(columnIndex)==ColumnKey.IS_LOADED) return true;
		return false;
	}
}
