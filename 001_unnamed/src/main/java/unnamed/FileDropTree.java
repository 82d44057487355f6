/*
 * Tree table from which the selected node can be dragged out only when it is a DesignNode backed
 * by an existing file, while drops onto it are refused. Selecting a DesignNode wraps it in a Quad2
 * and hands it to the tree notifier's listeners. The updating flag is raised meanwhile, so this
 * tree's own TreeListener callbacks return early. onChanged repaints, and prepareChange clears the
 * shared SelectionManager selection.
 */
package unnamed;

import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;

public class FileDropTree extends DndTreeTable implements TreeListener, Refreshable, ActionListener, DragAware{
	public static final String[] labels3;
	private AppContext3 context2 = null;

	static{
		// the label is stored XOR-ed with a seed and a key cycling over seven values
		final char[] chars = "".toCharArray();
		int i = 0;
		do{
			final int key;
			switch(i % 7){
			case 0: key = 59; break;
			case 1: key = 59; break;
			case 2: key = 99; break;
			case 3: key = 34; break;
			case 4: key = 54; break;
			case 5: key = 53; break;
			default: key = 100; break;
			}
			chars[i] = (char)(chars[i] ^ (92 ^ key));
			i++;
		}while(i < chars.length);
		labels3 = new String[]{new String(chars).intern()};
	}
	
	public AppContext3 getContext(){return context2;}
	
	/**
	 * The context is stored after the superclass constructor returns, so getContext yields null to
	 * any call made from within that constructor.
	 */
	public FileDropTree(final AppContext3 appContext, final FilteredTreeTableModel dm, final TreeCellRenderer cellRenderer, final int column){
		
		super(dm, cellRenderer, column);

		context2 = appContext;
	}
	
	@Override
	public boolean canDragSelected(){
		
		// Dragging needs the base checks plus a selected DesignNode whose file path is set and
		// exists on disk; a null path or a deleted file leaves canDrag false.
		if(super.canDragSelected() == false)
			return false;
		
		boolean canDrag = false;
		
		final TreeItem treeItem = getSelectedNode().getData().getTreeItem();
		
		if(treeItem instanceof DesignNode){
			
			final DesignNode dataNode = (DesignNode)treeItem;
			
			final String filePath = dataNode.getFilePath();
			
			if(filePath != null){
				canDrag = new File(filePath).exists();
			}
		}			
		return canDrag;
	}
		
	@Override
	protected void prepareChange(){
		
		// SelectionManager.getInstance may be null, so the shared selection is cleared only when
		// an instance exists.
		if(SelectionManager.getInstance() != null){
			
			SelectionManager.getInstance().clearSelection();
		}		
	}

	/**
	 * Every drop event reaching this handler is rejected, so nothing is dropped onto this tree
	 * here.
	 */
	@Override
	public void drop(final DropTargetDropEvent dtde){ dtde.rejectDrop(); }
	
	@Override
	protected Runnable createRefreshTask(){
		
		return () -> {
			
		};
	}		
	
	@Override
	public void onAdded(final Quad2 quad){
		
		// Additions and removals do nothing beyond this guard; only onChanged reacts, by
		// repainting.
		if(isUpdating())
			return;		
	}

	@Override
	public void onRemoved(final Quad2 quad){
		
		if(isUpdating())
			return;		
	}

	@Override
	public void onChanged(final Quad2 quad){
		
		if(isUpdating())
			return;		

		repaint();
	}

	@Override
	public void valueChanged(final TreeSelectionEvent treeSelectionEvent){
		
		final int state = DesignNode.getState();
	
		// The lead path and its node are kept in the inherited fields; an empty selection clears
		// selectedNode and stops here.
		pressedPath = treeSelectionEvent.getNewLeadSelectionPath();
		
		if(pressedPath == null){ selectedNode = null; // nothing selected.
		
			return;
		}else
			selectedNode = (TreeNode5)pressedPath.getLastPathComponent();

		final TreeItem node = selectedNode.getData().getTreeItem();	
		if(node == null){  
			
			return;
		}			
		
		if(node instanceof DesignNode){
			
			// The flag is raised around the notification so that, if this tree is among the
			// notifier's listeners, its own onAdded returns at once.
			setUpdating(true);			
			final Quad2 att = new Quad2(node, null);
			
			final TreeListener[] guiListeners = context2.getTreeNotifier().getListeners();
			// in state 0 the first listener is notified before the bounds check
			boolean skipCheck = state == 0;
			for(int i = 0; skipCheck || i < guiListeners.length; i++){
				skipCheck = false;
				guiListeners[i].onAdded(att);
			}							
			setUpdating(false);			
		}
	}
	
	@Override
	public void keyPressed(final KeyEvent e){
		
		final int c = e.getKeyCode();
		
		switch(c){
	
		}
	}

	@Override
	public void keyReleased(final KeyEvent e){}
	
	@Override
	public void keyTyped(final KeyEvent e){}

	@Override
	public void actionPerformed(final ActionEvent e){

	}	
}
