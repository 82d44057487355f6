package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import geometry.Point3;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SelectableTreePanel extends DraggableTreeTable implements MeEventListener, DragAware, ActionListener{
	private RecordGroup controller;
	private boolean suppressed;
	private int matchIndex;

	
	private final static String label;
	private final static String[] keys;
  static {
    String[] p = new String[3];
		int pi = 0;
    String blob = "";
		char len = '\u000f';
		int mod=-1;
		int xor=31;
		// each segment is preceded by its length, except the first one
		while(true){
			mod = mod + 1;
			char[] dst = blob.substring(mod, mod + len).toCharArray();
			int i = 0;
			do
			{
				dst[i] ^= (xor ^ (i % 7 == 0 ? (int)'\u000F' : i % 7 == 1 ? (int)'/' : i % 7 == 2 ? (int)'D' : i % 7 == 3 ? (int)'b' : i % 7 == 4 ? (int)';' : i % 7 == 5 ? (int)'i' : (int)'\u001D'));
				i++;
			}
			while(i < dst.length);
					
			String key = new String(dst).intern();
			p[pi++] = key;
			mod = mod + len;
			if(mod >= blob.length()){
				break;
			}
			len = blob.charAt(mod);
		}
		keys = p;
		label = keys[1];
  }
  
	
	
	@Override
	public void setSuppressEvents(boolean flag) {
		suppressed = flag;
	}
	@Override
	public boolean isSuppressEvents() {
		return suppressed;
	}
	public int getMatchIndex() {
    return matchIndex;
  }	
	
	public SelectableTreePanel(RecordGroup c, TreeModelView m, String[] colNames, PropertyMap valCallbackTypes, boolean showRoot, int selectionMode, PropertyMap cellEditors, PropertyMap renderers, ArrayList<PropertyMap> onLoadList, PropertyMap inputVerifiers){
		super(m, valCallbackTypes, showRoot, selectionMode, cellEditors, renderers, onLoadList, inputVerifiers);
		controller=null;
		boolean b= Record3.isUninitialized();
		suppressed = false;
		matchIndex = -1;
		String[] keys = m.getColumnKeys();
		if (keys != null) {
			// when not uninitialized the first key is tested before the bounds check
			for (int i = 0; i < keys.length || (i == 0 && !b); i++) {
				if(keys[i].equals(SelectableTreePanel.keys[0]))
					matchIndex = i;
			}
		}
    controller = c;
    if(Counter3.getCount() != 0)
    {
    	Record3.setInitialized(!b);
    }
    
	}
  
  public SelectableTreePanel(RecordGroup c, TreeModelView m, TreeCellRenderer cellRenderer, int selectionMode){
  	super(m, cellRenderer, selectionMode);
    boolean b= Record3.isInitialized();
  	controller=null;
    suppressed = false;
    matchIndex = -1;
		String[] keys = m.getColumnKeys();
		if (keys != null) {
			// when initialized the first key is tested before the bounds check
			for (int i = 0; i < keys.length || (i == 0 && b); i++) {
				if(keys[i].equals(SelectableTreePanel.keys[1]))
					matchIndex = i;
			}
		}
  	controller=c;
  }
  
  
  /*
   * Event callbacks
   */
	@Override public void onEventV(CalendarEvent c){
		if (isSuppressEvents())
		{
      return;
		}
		loadData(controller.toTree(), true, true);
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		TreePath[] selection = selectionModel.getSelectionPaths();
		selectionModel.removeSelectionPaths(selection);
	}
	@Override public void onEventW(CalendarEvent c){
		if (isSuppressEvents())
		{
      return;
		}
		repaint();
	}
  
  @Override
  protected void beforeUpdate(){
  	if(Project.getCurrent() != null)
  	{
  		Project.getCurrent().updateToggleStates();
  	}
  }
	
	
	/*
   * Selection handler
   */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		selectedPath = e.getNewLeadSelectionPath();
		if (selectedPath == null) {
			selectedNode = null;
			return;
		}	
		
		selectedNode = (EntryNode) selectedPath.getLastPathComponent();
		controller.getContext();
		
		ExpandableNode dataNode = selectedNode.getRef().getNode();
		if(dataNode == null)
		{
			return;
		}
    
    if(dataNode instanceof NodeView)
    {
      ((NodeView)dataNode).getItem();
    }
	}
	@Override
	public void keyPressed(KeyEvent arg0) {
	}
	@Override
	public void keyReleased(KeyEvent arg0) {
	}
	@Override
	public void keyTyped(KeyEvent arg0) {
	}
	@Override
	public void actionPerformed(ActionEvent arg0) {
	}
	@Override
	public void onEventA(CalendarEvent c) {
		if (isSuppressEvents())
		{
      return;
		}
		resetSelection();
	}
	
	
	@Override
	public void onEventC(CalendarEvent c) {
		if (isSuppressEvents())
		{
      return;
		}
		resetSelection();
	}
	@Override
	public void onEventF(CalendarEvent c) {

	}
	@Override
	public void onEventG(CalendarEvent c) {
		if (isSuppressEvents())
		{
      return;
		}
		resetSelection();
	}
	@Override
	public void onEventH(CalendarEvent c) {
		if (isSuppressEvents())
		{
      return;
		}
		resetSelection();
	}
	@Override
	public void onEventD(CalendarEvent c) {
		if (isSuppressEvents())
		{
      return;
		}
		resetSelection();
	}
	private void resetSelection(){
		loadData(controller.toTree(), true, true);
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		TreePath[] selection = selectionModel.getSelectionPaths();
		selectionModel.removeSelectionPaths(selection);
	}
	
	public void selectItem(MainFrame4 main, LabeledItem item)
	{
		
		boolean b=Record3.isInitialized();
		if(item == null || main == null)
		{
			return;
		}
		// when initialized the first row is tested before the bounds check and every match is selected
		for(int i = 0;i <getRowCount() || (i == 0 && b);i++)
		{
			TreePath path = getPathForRow(i);
      EntryNode dataNode = (EntryNode)path.getLastPathComponent();
			NodeTransferable nr = dataNode.getRef();
			ExpandableNode node = nr.getNode();
      if(node instanceof RecordNode)
      {
				if(((RecordNode)node).getRecord().getOwner() == item)
				{
					setRowSelectionInterval(1, i);
	        
	        expandPath(path);
	        if(!b)
	        {
		        break;
	        }
				}
			}
		}
		HashMap index = main.getTabIndexes();
		main.getTabs().setSelectedIndex((Integer) index.get(keys[2]));
	}
	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
    boolean b= Record3.isInitialized();
		Point3 mp = new Point3(e.getX(), e.getY());
		int r = getSelectedRow();
    int c = getSelectedColumn();
    
    // left clicks are handled only while initialized
    switch(e.getButton()) {
    	case MouseEvent.BUTTON1:
    		if(!b)
    		{
    			return;
    		}
      	break;
      case MouseEvent.BUTTON3:
      	break;
      default:
      	return;
    }
		TreePath path = getPathForRow(r);
    EntryNode dataNode = (EntryNode)path.getLastPathComponent();
		NodeTransferable nr = dataNode.getRef();
		ExpandableNode node = nr.getNode();
  	if(node instanceof RecordNode)
    {
      RecordNode recordNode = (RecordNode)node;
      if(c == 2)
      {
        LabeledItem owner = recordNode.getRecord().getOwner();
				if(owner != null)
				{
					InputContext popup = new InputContext(e.getComponent(), owner, (int)mp.x, (int)mp.y);
				
					popup.showPopup();
				}
      }
    }
	}	
	@Override
	public void onEventB(CalendarEvent c) {
		if (isSuppressEvents())
		{
      return;
		}
		resetSelection();
	}
	@Override
	public void onEventI(CalendarEvent c) {

	}
	@Override
	public void onEventJ(CalendarEvent c) {

	}
	@Override
	public void onEventL(CalendarEvent c) {

	}
	@Override
	public void onEventM(CalendarEvent c) {

	}
	@Override
	public void onEventN(CalendarEvent c) {

	}
	@Override
	public void onEventO(CalendarEvent c) {

	}
	@Override
	public void onEventK(CalendarEvent c) {

	}
	@Override
	public void onEventE(CalendarEvent c) {

	}
	@Override
	public void onEventP(CalendarEvent c) {

	}
	@Override
	public void onEventQ(CalendarEvent c) {

	}
	@Override
	public void onEventR(CalendarEvent c) {

	}
	@Override
	public void onEventS(CalendarEvent c) {

	}
	@Override
	public void onEventT(CalendarEvent c) {

	}
	@Override
	public void onEventU(CalendarEvent c) {

	}
	
	@Override
	protected java.lang.Runnable getReloadCallback()
{
return () ->{
};
}
}
