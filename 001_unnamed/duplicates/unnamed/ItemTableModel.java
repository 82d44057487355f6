package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model implementation for displaying metadata of file nodes.
 * 
 */
class ItemTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -1849750454719642016L;

	private AppContext3 app = null;
	/** Value holders shown as the rows of the table. */
	List<ValueHolder3> rows = new ArrayList<>();

	private static final String[] messages;

	static {
		String[] table = new String[5];
		int count = unpack("", 19, 19, table, 0);
		unpack("", 'F', 20, table, count);
		messages = table;
	}

	/**
	 * Splits a packed string into length-prefixed chunks and decodes each of them.
	 *
	 * @param packed the packed string
	 * @param firstLength the length of the first chunk
	 * @param seed the decoding seed
	 * @param target the array receiving the decoded chunks
	 * @param index the first index to fill in the target
	 * @return the next free index in the target
	 */
	private static int unpack(String packed, int firstLength, int seed, String[] target, int index) {
		int length = packed.length();
		int chunk = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			target[index++] = decode(packed.substring(pos, pos + chunk), seed);
			pos += chunk;
			if (pos >= length) {
				return index;
			}
			chunk = packed.charAt(pos);
		}
	}

	private static String decode(String text, int seed) {
		int[] key = { 53, 90, 127, 39, 99, 42, 97 };
		char[] chars = text.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			chars[j] = (char) (chars[j] ^ (seed ^ key[j % 7]));
		}
		return new String(chars).intern();
	}

	/**
	 * Instantiates a new item table model.
	 *
	 * @param app the app
	 */
	public ItemTableModel(AppContext3 app) {
		this.app = app;
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
		fireTableDataChanged();
	}

	/**
	 * Indicates whether the node is already added into the table.
	 * 
	 * @param dmtNode the dmt node
	 * @return true, if successful
	 */
	public boolean contains(FileNode dmtNode) {
		for (ValueHolder3 valueHolder : this.rows) {
			Object valueObj = valueHolder.getValue();
			if (valueObj instanceof FileNode && valueObj == dmtNode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the item.
	 *
	 * @param dmtNode the dmt node
	 * @return true, if successful
	 */
	public boolean removeItem(FileNode dmtNode) {
		int i = indexOf(dmtNode);
		if (i == -1) {
			return false;
		}
		removeRow(i);
		return true;
	}

	/**
	 * Gets the row index of the node.
	 *
	 * @param node the node
	 * @return the row index, or -1 if the node is not in the table
	 */
	public int indexOf(FileNode node) {
		for (int i = 0; i < rows.size(); i++) {
			ValueHolder3 valueHolder = rows.get(i);
			Object valueObj = valueHolder.getValue();
			if (valueObj instanceof FileNode && valueObj == node) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the row.
	 *
	 * @param i the row index
	 */
	public void removeRow(int i) {
		rows.remove(i);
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
		return ItemColumn.values().length - 1;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int colIdx) {
		return ItemColumn.ofIndex(colIdx).getTitle();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int colIdx) {
		return ItemColumn.ofIndex(colIdx).getColumnClass();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIdx, int colIdx) {
		FileNode dmtNode = getItemAt(rowIdx);
		if (dmtNode == null) {
			return null;
		}
		if (dmtNode.getSharedInfo() == null) {
			Log.Logs.error(messages[1]);
			return null;
		}
		Date date;
		String dbPath;
		String dateDownload = "";
		String datePartage = "";
		try {
			switch (ItemColumn.ofIndex(colIdx)) {
			case selectedColumn:
				return rows.get(rowIdx).getFlag();
			case idColumn:
				return dmtNode.getOwner();
			case partageColumn:
				if (dmtNode.getSharedInfo() != null) {
					return true;
				} else {
					return false;
				}
			case etatColumn:
				datePartage = dmtNode.getMetadata(MetadataKeys.DATE_KEY);
				if (datePartage == null) {
					return null;
				}
				if (datePartage.contains("")) {
					date = DateUtils.newDateFormat().parse(datePartage);
				} else {
					date = new Date(Long.parseLong(datePartage));
				}
				if (date.before(dmtNode.getUpdateDate())) {
					return FileStatus.OUTDATED;
				} else {
					return FileStatus.UP_TO_DATE;
				}
			case nameGroupColumn:
				return dmtNode.getState();
			case datePartageColumn:
				datePartage = dmtNode.getMetadata(MetadataKeys.DATE_KEY);
				if (datePartage == null) {
					return null;
				}
				if (datePartage.contains("")) {
					date = DateUtils.newDateFormat().parse(datePartage);
				} else {
					date = new Date(Long.parseLong(datePartage));
				}
				return DateUtils.formatDateWith(date, messages[0]);
			case projectNameColumn:
				return AppServices.getInstance().getSession().getTotal();
			case fileNameColumn:
				dbPath = dmtNode.getMetadata(MetadataKeys.PATH_KEY);
				if (dbPath == null) {
					Log.Logs.error(messages[4]);
				}
				return dbPath != null ? dbPath.substring(dbPath.lastIndexOf("") + 1) : "";
			case originUserColumn:
				return dmtNode.getMetadata(MetadataKeys.NAME_KEY);
			case originDateColumn:
				return DateUtils.formatDateWith(dmtNode.getOriginDate(), messages[2]);
			case keyColumn:
				dbPath = dmtNode.getMetadata(MetadataKeys.PATH_KEY);
				if (dbPath == null) {
					Log.Logs.error(messages[3]);
				}
				return dbPath != null ? dbPath.substring(dbPath.lastIndexOf("") + 1) : "";
			case nbChildGroup:
				/* Display numbers of node in sub-folder */
				return dmtNode.getChildCount();
			case nbItemGroup:
				/* Display numbers of items in sub-folder */
				final int[] count = { 0 };
				dmtNode.forEachChild(node -> count[0]++);
				return count[0];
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
	 * @return the item or null
	 */
	private FileNode getItemAt(int rowIdx) {
		ValueHolder3 valueHolder = rowIdx < 0 || rowIdx >= rows.size() ? null : rows.get(rowIdx);
		return valueHolder != null ? (FileNode) valueHolder.getValue() : null;
	}

	/**
	 * Gets the value holder at the specified row.
	 *
	 * @param rowNum the row num
	 * @return the row
	 */
	public ValueHolder3 getRow(int rowNum) {
		return rows.get(rowNum);
	}

	/**
	 * Adds the item.
	 *
	 * @param dbIImportItem the db I import item
	 */
	public void addItem(FileNode dbIImportItem) {
		if (!dbIImportItem.isHidden() && !dbIImportItem.isFolder() && dbIImportItem.getParent().isFolder()) {
			ValueHolder3 valueHolder = new ValueHolder3(dbIImportItem);
			rows.add(valueHolder);
			fireTableDataChanged();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIdx, int colIdx) {
		if (colIdx == ItemColumn.selectedColumn.getIndex()) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int rowIdx, int colIdx) {
		try {
			boolean rowUpdated = false;
			switch (ItemColumn.ofIndex(colIdx)) {
			case selectedColumn:
				rows.get(rowIdx).setFlag((Boolean) value);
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
