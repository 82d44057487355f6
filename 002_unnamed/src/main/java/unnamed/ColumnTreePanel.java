package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import geometry.Point3;

public class ColumnTreePanel extends DraggableTreeTable 
	implements SpanEventListener, DragAware, ActionListener {
	
	private static final String[] names;

	private static final String title;

	// decodes the string table: each segment is xor-ed with a position-dependent mask
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char segmentLength = '\u000f';
		int position = -1;

		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();

			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 28;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 44;
					break;
				default:
					mask = 21;
					break;
				}
				chars[j] = (char) (chars[j] ^ (121 ^ mask));
				j++;
			} while (j < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((position += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}

			names = decoded;
			title = ColumnTreePanel.names[1];
			break;
		}
	}

	private SpanCollection source = null;
	private boolean isSuppressEvents = false;
	private int	_index = -1;

	@Override
	public void setSuppressEvents(boolean isSuppressEvents) {
		this.isSuppressEvents = isSuppressEvents;
	}

	@Override
	public boolean isSuppressEvents() {
		return isSuppressEvents;
	}

	public int getIndex() {
		return _index;
	}

	public ColumnTreePanel(
			SpanCollection dataModel,
			TreeModelView modelView,
			String[] filterKeys,
			PropertyMap pm,
			boolean dragEnabled,
			int dropActions,
			PropertyMap inputProperties,
			PropertyMap targetMap,
			ArrayList<PropertyMap> connectionsList,
			PropertyMap argumentsMap) {

		super(modelView, pm, dragEnabled, dropActions,
				inputProperties, targetMap, connectionsList, argumentsMap);
		String key = TimeSpan.getCurrentKey();
		
		String[] colHeaders = modelView.getColumnKeys();
		if(colHeaders != null) {
			int i = 0;
			// the key only decides whether the first header is read before the bound check
			boolean checkBound = key != null;

			while (true) {
				if (checkBound) {
					if (colHeaders.length <= i)
						break;
					checkBound = false;
				} else {
					if (colHeaders[i].equals(names[0])) {
						this._index = i;
					}
					i++;
					checkBound = true;
				}
			}
		}

		this.source = dataModel;
		
		int c = Counter2.getCount();
		if(c == 0)
		    TimeSpan.setCurrentKey("");	
	}

	public ColumnTreePanel(SpanCollection dataModel, TreeModelView modelView,
			TreeCellRenderer setRenderer,
			int dropActions) {

		super(modelView, setRenderer, dropActions);

		String key = TimeSpan.getCurrentKey();

		String[] colHeaders = modelView.getColumnKeys();
		if(colHeaders != null) {
			int i = 0;
			boolean checkBound = key != null;

			while (true) {
				if (checkBound) {
					if (colHeaders.length <= i)
						break;
					checkBound = false;
				} else {
					if (colHeaders[i].equals(title))
						this._index = i;

					i++;
					checkBound = true;
				}
			}
		}

		this.source = dataModel;
	}

	@Override
	public void onSpansReloaded(CalendarEvent n) {
		if (isSuppressEvents())
			return;
		loadData(source.getOutline(), true, true);
		TreeSelectionModel tsm = getTreeSelectionModel();
		tsm.removeSelectionPaths(tsm.getSelectionPaths());
	}

	@Override
	public void onSpanUpdated(CalendarEvent n) {
		if (isSuppressEvents())
			return;
		this.repaint();
	}

	@Override
	public void valueChanged(TreeSelectionEvent treeEvent) {
		selectedPath = treeEvent.getNewLeadSelectionPath();
		if (selectedPath == null) {
			selectedNode = null;
			return;
		}
		selectedNode = (EntryNode) selectedPath.getLastPathComponent();
		source.getOwner();
		ExpandableNode data = selectedNode.getTransferable().getNode();

		if (data == null) return;
		if (data instanceof NodeView) {
			((NodeView) data).getItem();
		}

	}

	@Override
	public void keyPressed(KeyEvent evt) { }

	@Override
	public void keyReleased(KeyEvent evt) { }

	@Override
	public void keyTyped(KeyEvent evt) { }

	@Override
	public void actionPerformed(ActionEvent actionEvent) { }

	@Override
	protected Runnable getReloadCallback() {
		return () -> {
		};
	}
	
	@Override
	protected void beforeUpdate() {
	    if (Registry2.getInstance() != null)
	        Registry2.getInstance().refresh();
	}

	@Override
	public void onSpanAdded(CalendarEvent evt) {
		if (isSuppressEvents())
			return;
		resetSelection();
	}

	@Override
	public void onSpanRemoved(CalendarEvent n) {
		if (isSuppressEvents())
			return;
		resetSelection();
	}

	@Override
	public void onSpanSelected(CalendarEvent n) {
	}

	@Override
	public void onSpanMoved(CalendarEvent evt) {
		if (isSuppressEvents())
			return;
		resetSelection();
	}

	@Override
	public void onSpanResized(CalendarEvent evt) {
		if (isSuppressEvents())
			return;
		resetSelection();
	}

	@Override
	public void onSpanReplaced(CalendarEvent de) {
		if (isSuppressEvents())
			return;
		resetSelection();
	}

	private void resetSelection() {
		loadData(source.getOutline(), true, true);
		TreeSelectionModel tsm = getTreeSelectionModel();
		tsm.removeSelectionPaths(tsm.getSelectionPaths());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		final String key = TimeSpan.getCurrentKey();
		Point3 pt = new Point3(e.getX(), e.getY());
		int row = getSelectedRow();
		int col = getSelectedColumn();
		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			if (key == null)
				break;
			return;
		case MouseEvent.BUTTON3:
			break;
		default:
			return;
		}
		TreePath tp = getPathForRow(row);
		if (tp == null)
			return;

		EntryNode sodn = ((EntryNode) tp.getLastPathComponent());
		NodeTransferable dnnd = sodn.getTransferable();
		if (dnnd.getNode() instanceof ScriptValue) {
			TimeSpan d = ((ScriptValue) dnnd.getNode()).getTarget();
			ClickHandler it = null;
			if (col == 1) {
				it = d.getEntries().get(0).getItem();
				if (it == null)
					return;
				new InputContext(e.getComponent(), it, (int) pt.x, (int) pt.y)
						.showPopup();
				if(key != null)
					return;
			}
			if (col == 2) {
				it = (ClickHandler) d.getEntries().get(0);
				if (it == null)
					return;
				new InputContext(e.getComponent(), it, (int) pt.x, (int) pt.y)
						.showPopup();
				if(key != null)
					return;
			}
			if (col == 3) {
				it = d.getEntries().get(1).getItem();
				if (it == null)
					return;
				new InputContext(e.getComponent(), it, (int) pt.x, (int) pt.y)
						.showPopup();
				if(key != null)
					return;
			}
			if (col == 4) {
				it = (ClickHandler) d.getEntries().get(1);
				if (it == null)
					return;
				new InputContext(e.getComponent(), it, (int) pt.x, (int) pt.y)
						.showPopup();
			}
		}
	}

	@Override
	public void onEntryAdded(CalendarEvent n) {
		if (isSuppressEvents())
			return;
		resetSelection();
	}

	@Override
	public void onEntryRemoved(CalendarEvent n) {
		if (isSuppressEvents())
			return;
		resetSelection();
	}

	@Override
	public void onEntryMoved(CalendarEvent n) {
		if (isSuppressEvents())
			return;
		resetSelection();
	}

	@Override
	public void onEntryReplaced(CalendarEvent n) {
		if (isSuppressEvents())
			return;
		resetSelection();
	}

	@Override
	public void onEntryEdited(CalendarEvent n) {

	}

	@Override
	public void onEntrySelected(CalendarEvent n) {

	}

	@Override
	public void onEntryDeselected(CalendarEvent n) {

	}

	@Override
	public void onEntriesCleared(CalendarEvent n) {
		if (isSuppressEvents())
			return;
		resetSelection();

	}

	@Override
	public void onSpanEdited(CalendarEvent n) {

	}

	@Override
	public void onSaveStarted(CalendarEvent n) {

	}

	@Override
	public void onSaveFinished(CalendarEvent n) {

	}

	@Override
	public void onLoadStarted(CalendarEvent n) {

	}

	@Override
	public void onLoadFinished(CalendarEvent n) {

	}

	@Override
	public void onUndone(CalendarEvent n) {

	}

	@Override
	public void onRedone(CalendarEvent n) {

	}
}
