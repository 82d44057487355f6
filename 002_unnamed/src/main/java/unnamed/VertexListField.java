/*
 * Shows the points of a vertex-list property as a table with columns for index, coordinates and
 * segment length. createTable sets up the model, renderers, column widths, a copy menu and a
 * selection notifier. applyValue reads the points, the closed flag and the selected index from the
 * model and passes them to fillTable. fillTable reuses rows, sums segment lengths, sizes the panel
 * to at most five rows and scrolls to the selected row. fetchValue returns the whole point list.
 */
package unnamed;

import geometry.Point3fExt;
import geometry.Tuple3;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class VertexListField
		extends AbstractTablePanel {

	protected VertexListField(FieldConfig configField) {
		super(configField);
		// Only VERTEX_LIST properties are accepted; anything else fails at construction.
		if (configField.getType() != PropertyType.VERTEX_LIST)
			throw new IllegalArgumentException(HEADERS[4]);
	}
	
	@Override
	protected JTable createTable() {
		JTable tableView = new JTable();
		// The length column header combines a localized name with the symbol of the current length
		// unit.
		String lengthCol = Messages2.getLocalString(HEADERS[2]) +
				HEADERS[6] + LengthUnit.current().getSymbol() + "";
		tableView.setModel(new FieldTableModel(this, new Object[][] { },
				new String[] { "",
				lengthCol,
				Messages2.getLocalString(HEADERS[3]) }));
		// String cells are centered, but column 2 gets its own right-aligned renderer, which
		// overrides that default.
		DefaultTableCellRenderer centered = new DefaultTableCellRenderer();
		centered.setHorizontalAlignment(SwingConstants.CENTER);
		tableView.setDefaultRenderer(String.class, centered);
		DefaultTableCellRenderer rightAligned = new DefaultTableCellRenderer();
		rightAligned.setHorizontalAlignment(SwingConstants.RIGHT);
		tableView.getColumnModel().getColumn(0).setPreferredWidth(23);
		tableView.getColumnModel().getColumn(1).setPreferredWidth(195);
		tableView.getColumnModel().getColumn(2).setPreferredWidth(61);
		tableView.getColumnModel().getColumn(2).setCellRenderer(rightAligned);
		// The copy menu maps a table row to a point through rowAt.
		ClipboardMenu.addTableCopyMenu(tableView, this::rowAt,
				CollectionUtil.format(HEADERS[0], new Object[] { LengthUnit.PIVOT.getSymbol() }));
		tableView.getSelectionModel().addListSelectionListener(new RowSelectionNotifier(this, null, HEADERS[1], tableView));
		return tableView; 
	}
	
	private Point3fExt rowAt(int numRow) {
		return Geometry3.toPoint(getData().getPoint(numRow, false));
	}
	
	private GroupSelectable getData() {
		// Assumes the model is a GroupSelectable; applyValue's catch handles a failing cast.
		return (GroupSelectable)getModel(); 
	}
	
	@Override
	protected void applyValue(TypedValue propertyValue) {
		// Any failure is logged, and the table keeps its previous content.
		try {
			GroupSelectable data = getData();
			int numPoints = data.getSelectedIndex();
			List<Point3fExt> list = data.getPoints(false);
			fillTable(table, scrollPane, panel, data.getAppContext(), list, data.isClosed(), numPoints, data.getSurface());
		}
		catch (Exception e) {
			Log.LOGGER.error(HEADERS[5] + Log.describe(e));
		}
	}
	
	/**
	 * Returns the summed segment length. When CollectionUtil.isEmpty reports the list empty, it
	 * returns 0 at once and leaves the existing rows untouched.
	 */
	public static float fillTable(JTable table, JScrollPane scrollPane, JPanel panel, AppContext5 appContext, List<Point3fExt> pathBeans,
			boolean isPath, int selPointIdx, FieldSurface fieldSurface) {
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		if (CollectionUtil.isEmpty((Collection<?>)pathBeans))
			return 0;
		int rowHeight = 20;
		int headerHeight = 34;
		Point3fExt prevPoint = null;
		float length = 0;
		int maxTableRows = 5;
		int size = pathBeans.size();
		// On an open path the first row has no previous point, so its length cell shows a
		// formatted zero.
		String lenStr = CollectionUtil.formatNumber(0.0F);
		// on a closed path the first segment starts at the last point
		prevPoint = isPath ? pathBeans.get(size - 1) : null;
		// Surplus rows are removed from the end backwards so the remaining indices stay valid
		// while deleting.
		for (int i = model.getRowCount() - 1; i >= size; i--)
			model.removeRow(i);
		Context context = AppContext.getInstance().getContext();
		for (int i = 0; i < size; i++) {
			Point3fExt point = pathBeans.get(i);
			// A null point writes no row and leaves prevPoint unchanged, so the next segment is
			// measured from the last non-null point.
			if (point == null)
				continue;
			String coordStr = Geometry2.formatPoint(point, fieldSurface.getProjection(), context
					).replace(" " + LengthUnit.current().getSymbol(), "");
			String indexStr = "" + (i + 1);
			if (prevPoint != null) {
				// For example, points (0,0,0) and (3,4,0) give a segment of 5. On a closed path
				// with three points, row 1 measures from point 3 to point 1, and the total
				// includes that closing segment.
				float segLen = (float)VectorMath.distance((Tuple3)point, (Tuple3)prevPoint);
				length += segLen;
				lenStr = CollectionUtil.formatLength(segLen, LengthUnit.METRE);
			}
			Object[] strArray = new Object[] { indexStr, coordStr, lenStr };
			// Existing rows are overwritten in place; new rows are added only past the current row
			// count.
			if (model.getRowCount() <= i)
				model.addRow(strArray);
			else {
				model.setValueAt(indexStr, i, 0);
				model.setValueAt(coordStr, i, 1);
				model.setValueAt(lenStr, i, 2);
			}
			prevPoint = point;
		}
		// Height is capped at five rows: eight points give 34 + 20*5 = 134, and two points give 34
		// + 20*2 = 74.
		int numRows = pathBeans.size();
		if (numRows > maxTableRows)
			numRows = maxTableRows;
		int height = headerHeight + rowHeight * numRows;
		Rectangle rect = panel.getBounds();
		panel.setPreferredSize(new Dimension(rect.width, height));
		panel.setBounds(rect.x, rect.y, rect.width, height);
		scrollPane.setBounds(rect.x, rect.y, rect.width, height);
		// A negative or out-of-range index selects nothing and does not scroll.
		if (selPointIdx >= 0 && selPointIdx < pathBeans.size()) {
			table.setRowSelectionInterval(selPointIdx, selPointIdx);
			Rectangle cellRect = table.getCellRect(selPointIdx, 0, true);
			cellRect.setLocation(cellRect.x, cellRect.y);
			table.scrollRectToVisible(cellRect);
		}
		panel.updateUI();
		return length;
	}
	
	@Override
	protected TypedValue fetchValue() {
		GroupSelectable path = getData();
		// A missing model yields null; otherwise the full point data is sent as a FULL_LIST value.
		return path == null ? null :
			new TypedValue(EventType.FULL_LIST, path.getPointData(false));
	}
	
	private static final String[] HEADERS;
	
	static {
		// decodes the string table: two blocks of length-prefixed chunks, each masked with its own key
		String[] strings = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 23;
		int key = 59;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 68; break;
					case 1: mask = 67; break;
					case 2: mask = 121; break;
					case 3: mask = 87; break;
					case 4: mask = 65; break;
					case 5: mask = 42; break;
					default: mask = 121; break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// Decoding ends once the second block is used up; the first end of data switches to
			// new data, a new chunk length and a new key.
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 31;
			key = 8;
			lastBlock = true;
			pos = -1;
		}
		HEADERS = strings;
	}
}
