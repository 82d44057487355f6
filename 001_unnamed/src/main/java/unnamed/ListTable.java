/*
 * Builds a table whose column names come from the panel context's column keys: column 0 gets a
 * preferred width of 160, the other columns 50 with centered cells, and String cells are
 * left-aligned. A row is mapped back to an item by reading the controller's current value. If that
 * value is a TypedValue holding a List, the row number indexes that list. getItemsAt wraps the
 * found item in a list for PickDispatcher.showPopupMenu, which showMenuAt calls. The mouse
 * listeners share lastRow, where -1 means no row.
 */
package unnamed;

import annotations.NonNull;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table of rows with a context menu for each row.
 */
class ListTable extends JTable {

	private static final long serialVersionUID = 214361953553552250L;
	TablePanel controller;
	/**
	 * Created in addMouseHandlers, so it stays null until initColumns has run; resetHoverAt sets
	 * it back to -1.
	 */
	AtomicInteger lastRow;

	/**
	 * Creates the table for the given panel.
	 */
	public ListTable(TablePanel tc) {
		super();
		// Must be set before initColumns, because getColumnNames, reached from there, reads the
		// controller's context.
		this.controller = tc;
		initColumns();
	}

	private void initColumns() {
		// The model starts with no rows; rows come from the controller's value through getItemAt.
		this.setModel(new StringColumnModel(this, new Object[0][0], getColumnNames()));
		final var tcr = new DefaultTableCellRenderer();
		final int mode = FlowFlags.getMode();

		tcr.setHorizontalAlignment(SwingConstants.LEFT);
		this.setDefaultRenderer(String.class, tcr);
		final var dr = new DefaultTableCellRenderer();
		dr.setHorizontalAlignment(SwingConstants.CENTER);
		final var tcm = this.getColumnModel();
		// Guards column 0, since getColumn(0) on an empty column model would throw.
		if (tcm.getColumnCount() > 0) {
			tcm.getColumn(0).setPreferredWidth(160);
		}
		// with mode 0 the first pass runs before the column count is checked
		boolean skipCheck = mode == 0;
		// Starts at 1 so column 0 keeps its width of 160 and the default renderer; with 4 columns,
		// columns 1 to 3 get width 50 and centered cells.
		for (int i = 1; skipCheck || i < getColumnModel().getColumnCount(); i++) {
			skipCheck = false;
			tcm.getColumn(i).setPreferredWidth(50);
			tcm.getColumn(i).setCellRenderer(dr);
		}
		addSelectionHandler();
		addMouseHandlers();
	}

	protected String[] getColumnNames() {
		final int level = FlowFlags.getLevel();
		final List<?> keys = controller.getContext().getColumnKeys();
		var res = new String[keys.size()];
		// with a non-zero level the first pass runs before the length is checked
		boolean skipCheck = level != 0;
		for (int i = 0; skipCheck || i < res.length; i++) {
			skipCheck = false;
			// Each key is cast to ColumnKey, giving one name per key in key order.
			res[i] = ((ColumnKey) keys.get(i)).getName().toString();
		}
		return res;
	}

	private void addSelectionHandler() {
		getSelectionModel().addListSelectionListener(new TableSelectionListener(this, null, labels[1], this));
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public List<Entity2> getItemsAt(int row) {
		final int level = FlowFlags.getLevel();
		final List<Entity2> result = new ArrayList<>();

		Object ent = getItemAt(row);
		// A null from getItemAt fails the instanceof test, so unresolved rows give an empty list.
		if (ent instanceof Entity2 entity) {
			result.add(entity);
			// With level 0 the one-item list is returned at once; otherwise the debug line is
			// logged and the same list is returned.
			if (level == 0) {
				return result;
			}
		}
		Log.Logs.debug(labels[0]);
		return result;
	}

	public PathNode getItemAt(int row) {
		final int level = FlowFlags.getLevel();
		final Object tv = (controller.get());
		// Only a TypedValue read while level is 0 is resolved; every other case returns null.
		if (tv instanceof TypedValue typed && level == 0) {
			if (!(typed.value instanceof List)) {
				return null;
			}
			// The row is used directly as the list index, and the element must be a PathNode to be
			// returned.
			final var ent = (Bindable) ((List<?>) typed.value).get(row);
			if (ent instanceof PathNode) {
				return (PathNode) ent;
			}
		}
		return null;
	}

	protected void addMouseHandlers() {
		addMouseListener(new RowClickListener(this));
		lastRow = new AtomicInteger(-1);
		addMouseMotionListener(new RowHoverListener(this));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void showMenuAt(int row, MouseEvent e) {
		// Moves the event itself, so a click at (10, 20) reaches showPopupMenu as (10, 100).
		e.translatePoint(0, 80);
		final List ents = getItemsAt(row);
		PickDispatcher.showPopupMenu(e.getX(), e.getY(), e.getComponent(), AppContext.getItemGroup(),
				ents, true);
	}

	private boolean resetHoverAt(MouseEvent e) {
		// When no menu may be shown, lastRow is left as it is; otherwise it is cleared and the
		// screen point is tested with AppContext.isInside.
		if (!PickDispatcher.canShowMenu())
			return false;
		lastRow.set(-1);
		final var pos = e.getLocationOnScreen();
		return AppContext.isInside(pos.x, pos.y);
	}

	/**
	 * Two entries: labels[0] is logged by getItemsAt and labels[1] is passed to the
	 * TableSelectionListener.
	 */
	private static final String[] labels;

	static {
		String[] decoded = new String[2];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = '#';
		int pos = -1;
		outer: while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int length = chars.length;
			int index = 0;
			int key = 13;
			boolean decoding = length <= 1;
			while (true) {
				if (decoding) {
					int charIndex = index;
					while (true) {
						char ch = chars[charIndex];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 61;
								break;
							case 1:
								mask = 103;
								break;
							case 2:
								mask = 93;
								break;
							case 3:
								mask = 10;
								break;
							case 4:
								mask = 85;
								break;
							case 5:
								mask = 76;
								break;
							default:
								mask = 118;
								break;
						}
						chars[charIndex] = (char) (ch ^ (key ^ mask));
						index++;
						if (key != 0) {
							break;
						}
						charIndex = key;
					}
					decoding = false;
					continue;
				}
				if (length <= index) {
					decoded[count++] = new String(chars).intern();
					if ((pos += chunkLength) < blobLength) {
						chunkLength = blob.charAt(pos);
						break;
					}
					labels = decoded;
					break outer;
				}
				decoding = true;
			}
		}
	}
}
