/*
 * Tree table whose selection handler only records the lead path and node, and getSelectedItem
 * exposes the node's item when it is a ProjectNode. Of the Quad callbacks only onRemoved acts,
 * repainting unless the updating flag is set. Refresh and prepareChange do nothing, so the shared
 * selection is left untouched.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;

public class SelectableTree extends DndTreeTable implements QuadListener, Refreshable{
	public static final String[] labels2;

	static{
		// the label is stored XOR-ed with a seed and a key cycling over seven values
		final char[] chars = "".toCharArray();
		int i = 0;
		do{
			final int key;
			switch(i % 7){
			case 0: key = 65; break;
			case 1: key = 107; break;
			case 2: key = 26; break;
			case 3: key = 71; break;
			case 4: key = 124; break;
			case 5: key = 90; break;
			default: key = 36; break;
			}
			chars[i] = (char)(chars[i] ^ (59 ^ key));
			i++;
		}while(i < chars.length);
		labels2 = new String[]{new String(chars).intern()};
	}

	public SelectableTree(final FilteredTreeTableModel filteredModel, final TreeCellRenderer cellRenderer, final int column){
		
		super(filteredModel, cellRenderer, column);
	}

	@Override
	public void onAdded(final Quad quad){}

	@Override
	public void onRemoved(final Quad quad){
		
		if(isUpdating()){
			
			return;
		}
		
		repaint();
	}

	@Override
	public void onChanged(final Quad quad){}

	@Override
	public void valueChanged(final TreeSelectionEvent treeSelectionEvent){

		// No listener or SelectionManager is contacted here; a null lead path just clears
		// selectedNode.
		pressedPath = treeSelectionEvent.getNewLeadSelectionPath();
		
		if(pressedPath == null){ selectedNode = null; // nothing selected.
			
			return;
		}else
			selectedNode = (TreeNode5)pressedPath.getLastPathComponent();
	}
	
	public ProjectNode getSelectedItem(){
		
		TreeItem node = null;
		
		// Null comes back when nothing is selected, when the node carries no item, or when the
		// item is not a ProjectNode.
		if(selectedNode == null)
			return null;
		else
			node = selectedNode.getData().getTreeItem();
		
		if(node == null)
			return null;
		
		if(node instanceof ProjectNode){
			
			final ProjectNode projNode = (ProjectNode)node;
			
			return projNode; 
		}else 
			
			return null;
	}
	
	@Override
	protected Runnable createRefreshTask(){
		
		return () -> {
			
		};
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

	/**
	 * Left empty and made public, so preparing a change here clears no selection.
	 */
	@Override
	public void prepareChange(){
		
	}	
}
