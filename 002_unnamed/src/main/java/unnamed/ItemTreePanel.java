package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import geometry.Point3;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ItemTreePanel extends DraggableTreeTable implements MeEventListener, DragAware, ActionListener{
	private Query2 controller;
	private boolean suppressed;
	private int matchIndex;

	
	private final static String label;
	private final static String[] keys;
  static {
    String[] p = new String[2];
		int pi = 0;
    String blob = "";
		char len = '\u000f';
		int mod=-1;
		int xor=102;
		// each segment is preceded by its length, except the first one
		while(true){
			mod = mod + 1;
			char[] dst = blob.substring(mod, mod + len).toCharArray();
			int i = 0;
			do
			{
				dst[i] ^= (xor ^ (i % 7 == 0 ? (int)'B' : i % 7 == 1 ? (int)'n' : i % 7 == 2 ? (int)'0' : i % 7 == 3 ? (int)'a' : i % 7 == 4 ? (int)'3' : i % 7 == 5 ? (int)'A' : (int)'"'));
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
		label = keys[0];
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
	
	public ItemTreePanel(Query2 c, TreeModelView m, String[] colNames, PropertyMap valCallbackTypes, boolean showRoot, int selectionMode, PropertyMap cellEditors, PropertyMap renderers, ArrayList<PropertyMap> onLoadList, PropertyMap inputVerifiers){
		super(m, valCallbackTypes, showRoot, selectionMode, cellEditors, renderers, onLoadList, inputVerifiers);
		int revision = Note.getRevision();
		controller=null;
		suppressed = false;
		matchIndex = -1;
		
		String[] keys = m.getColumnKeys();
		if (keys != null) {
			// a nonzero revision tests the first key before the bounds check
			for (int i = 0; i < keys.length || (i == 0 && revision != 0); i++) {
				if(keys[i].equals(ItemTreePanel.keys[1]))
					matchIndex = i;
			}
		}
    controller = c;
	}
  
  public ItemTreePanel(Query2 c, TreeModelView m, TreeCellRenderer cellRenderer, int selectionMode){
  	super(m, cellRenderer, selectionMode);
  	int status = Note.getStatus();
  	controller=null;
    suppressed = false;
    matchIndex = -1;
		
		String[] keys = m.getColumnKeys();
		if (keys != null) {
			// a zero status tests the first key before the bounds check
			for (int i = 0; i < keys.length || (i == 0 && status == 0); i++) {
				if(keys[i].equals(ItemTreePanel.keys[0]))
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
	
	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		int status = Note.getStatus();
    
		Point3 mp = new Point3(e.getX(), e.getY());
		int r = getSelectedRow();
		TreePath path = getPathForRow(r);
    int c = getSelectedColumn();
    
    // left clicks are handled only while the status is zero
    switch(e.getButton()) {
    	case MouseEvent.BUTTON1:
    		if(status != 0)
    		{
    			return;
    		}
      	break;
      case MouseEvent.BUTTON3:
      	break;
      default:
      	return;
    }
  	EntryNode dataNode = (EntryNode)path.getLastPathComponent();
		NodeTransferable nr = dataNode.getRef();
		ExpandableNode node = nr.getNode();
    if(!(node instanceof NodeView))
		{
			return;
		}
    Note note = ((NodeView)node).getItem();
    if(c == 1)
    {
      ActivityEntry down = (ActivityEntry)note.getItems().get(0);
      if(down == null)
      {
        return;
      }
			InputContext popup = new InputContext(e.getComponent(), down, (int)mp.x, (int)mp.y);
		
			popup.showPopup();
			if(status != 0)
			{
				return;
			}
		}
    if(c == 2)
    {
      Assignment downAttendee = (Assignment)note.getAttendees().get(0);
      if(downAttendee == null)
      {
        return;
      }
			InputContext popup = new InputContext(e.getComponent(), downAttendee.getDocument(), (int)mp.x, (int)mp.y);
		
			popup.showPopup();
			if(status != 0)
			{
				return;
			}
		}
    if(c == 3)
    {
      ActivityEntry up = (ActivityEntry)note.getItems().get(1);
      if(up == null)
      {
        return;
      }
			InputContext popup = new InputContext(e.getComponent(), up, (int)mp.x, (int)mp.y);
		
			popup.showPopup();
			if(status != 0)
			{
				return;
			}
		}
    if(c == 4)
    {
      Assignment upAttendee = (Assignment)note.getAttendees().get(1);
      if(upAttendee == null)
      {
        return;
      }
			InputContext popup = new InputContext(e.getComponent(), upAttendee.getDocument(), (int)mp.x, (int)mp.y);
		
			popup.showPopup();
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
