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

public class EntryTreePanel 
	extends DraggableTreeTable
	implements PageTreeListener, DragAware, ActionListener {

	private static final String title;

	private static final String[] names;

	// decodes the string table: each segment is xor-ed with a position-dependent mask
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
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
					mask = 27;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 126;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 24;
					break;
				}
				chars[j] = (char) (chars[j] ^ (82 ^ mask));
				j++;
			} while (j < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((position += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}

			names = decoded;
			title = EntryTreePanel.names[1];
			break;
		}
	}

	private PageTreeModel source = null;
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

	public EntryTreePanel(
			PageTreeModel dataModel,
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

		String current = ItemTreeController.getCurrentKey();

		String[] colHeaders = modelView.getColumnKeys();
		if (colHeaders != null) {
			int i = 0;
			// the key only decides whether the first header is read before the bound check
			boolean checkBound = current == null;

			while (true) {
				if (checkBound) {
					if (colHeaders.length <= i)
						break;
					checkBound = false;
				} else {
					if (colHeaders[i].equals(title)) {
						this._index = i;
					}

					i++;
					checkBound = true;
				}
			}
		}

		this.source = dataModel;
	}

	public EntryTreePanel(PageTreeModel src,
			TreeModelView tblmod,
			TreeCellRenderer setRenderer,
			int dropActions) {

		super(tblmod, setRenderer, dropActions);

		String key = ItemTreeController.getCurrentKey();

		String[] hdrs = tblmod.getColumnKeys();
		if(hdrs != null) {
			int i = 0;

			boolean checkBound = key == null;
			while (true) {
				if (checkBound) {
					if (hdrs.length <= i)
						break;
					checkBound = false;
				} else {
					if (hdrs[i].equals(names[0]))
						this._index = i;

					i++;
					checkBound = true;
				}
			}
		}

		this.source = src;
	}

	@Override
	public void valueChanged(TreeSelectionEvent treeEvent) {
		selectedPath = treeEvent.getNewLeadSelectionPath();

		if (selectedPath == null) {
			selectedNode = null;
			return;
		}

		selectedNode = (EntryNode) selectedPath.getLastPathComponent();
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
    public void onTreeRefreshed(DataEvent de) {
        if (isSuppressEvents())
    	return;
        loadData(source.getOutline(), true,
    	        true);
        TreeSelectionModel tsm =
    	getTreeSelectionModel();
        tsm.removeSelectionPaths(tsm.getSelectionPaths());
    }

    @Override
    public void onTreeChanged(DataEvent de) {
        if (isSuppressEvents())
    	return;
        this.repaint();
    }

    @Override
    public void onPageRemoved(DataEvent de) {
        if (isSuppressEvents())
    	return;
        loadData(source.getOutline(), true,
    	        true);
        TreeSelectionModel tsm =
    	getTreeSelectionModel();
        tsm.removeSelectionPaths(tsm.getSelectionPaths());
    }

    @Override
    public void onPageInserted(DataEvent de) {
        if (isSuppressEvents())
    	return;
        loadData(source.getOutline(), true,
    	        true);
        TreeSelectionModel tsm =
    	getTreeSelectionModel();
        tsm.removeSelectionPaths(tsm.getSelectionPaths());
    }

    @Override
    public void onPageMoved(DataEvent de) {
        if (isSuppressEvents())
    	return;
        loadData(source.getOutline(), true,
    	        true);
        TreeSelectionModel tsm =
    	getTreeSelectionModel();
        tsm.removeSelectionPaths(tsm.getSelectionPaths());
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        String key = ItemTreeController.getCurrentKey();
        super.mousePressed(e);
        Point3 pt = new Point3(e.getX(), e.getY());
        int row = getSelectedRow();
        getSelectedColumn();
        switch (e.getButton()) {
        case MouseEvent.BUTTON1:
    	if (key != null)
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
        if (dnnd.getNode() instanceof ContentNode) {
    	ItemShape it = ((ContentNode) dnnd.getNode()).getItem();
    	if (it == null)
    	    return;
    	new InputContext(e.getComponent(), it, (int) pt.x,
    			 (int) pt.y)
    	    .showPopup();
        }
    }
}
