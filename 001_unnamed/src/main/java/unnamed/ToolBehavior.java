package unnamed;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;

/**
 * Class for handling a tool's events/behaviour
 * 
 */
public abstract class ToolBehavior implements MouseListener, Painter, EventHandler {
	
	/** The tool associated with the behaviour */
	private final Tool tool;
	
	/** References for each of the branch groups */
	protected final Map<Canvas3D, BranchGroup> groups;
	
	/** Flag indicating whether the behaviour is currently emitting an event */
	private boolean firing;
	
	private boolean enabled;
	
	public ToolBehavior(Tool tool) {
		this.tool = tool;
		this.groups = new HashMap<>();
	}
	
	/**
	 * Method for returning the branch group associated with the canvas of a given context
	 * (creating it if needed)
	 * 
	 * @param context	Context to get reference for
	 * @return			Branch group to be displayed in the canvas
	 */
	public BranchGroup groupFor(AppContext context) {
		// Get current viewing context and retrieve its branch group
		Context ptv = context.getCanvas();
		BranchGroup group = this.groups.get(ptv);
		
		// Check if no group exists yet for the canvas
		if (group == null) {
			// Create branch group for the viewing canvas
			group = createGroup(context);
			
			// Check if group was created properly
			if (group != null)
				// Store branch group created with the given key
				this.groups.put(ptv, group);
		}
		
		// Return retrieved references
		return group;
	}
	
	protected abstract BranchGroup createGroup(AppContext context);
	
	/**
	 * Method for querying whether a tool should be rendered using a given context
	 * 
	 * @param context	Reference for the context that will be used for the rendering
	 * @return			True if the tool should be rendered
	 */
	protected boolean isActiveFor(AppContext context) {
		// By default always return false
		return false;
	}
	
	protected final void removeGroup(BranchGroup group) {
		// Go through each entry of the map querying the value
		for (Map.Entry<Canvas3D, BranchGroup> entry : this.groups.entrySet()) {
			// Check if the entry's value is the one given
			if (entry.getValue() == group) {
				// Remove the entry from the backing map
				removeGroup(entry.getKey(), group);
				return;
			}
		}
	}
	
	protected final void removeGroup(Canvas3D canvas, BranchGroup group) {
		// Remove given branch group from canvas
		this.groups.remove(canvas, group);
	}
	
	
	/**
	 * Method for emitting a new event
	 * 
	 * @param type		Type of the transformation being edited
	 * @param data		Associated data from the event
	 */
	protected final void emit(TransformMode type, ConfigMap data) {
		// Indicates firing has started and fire event
		this.firing = true;
		this.tool.emit(type, data);
		this.firing = false;
	}
	
	
	/**
	 * Method for drawing current tool to a given graphics context
	 * 
	 * @param gfx		Reference for the graphics object
	 * @return			Whether it was drawn
	 */
	@Override
	public abstract boolean paintTo(Graphics2D gfx, ViewType type, AppContext view);
	
	
	/**
	 * Method for checking whether current tool can be seen in a given view
	 * 
	 * @param view		Reference for the view to query
	 * @return			Whether the control can be seen (interacted with) in this view
	 */
	@Override
	public boolean isVisibleFor(AppContext view) {
		// Return the stored flag
		return this.enabled;
	}
	
	/**
	 * Method for handling any class events
	 * 
	 * @param e			Event to possibly be processed from 
	 */
	protected abstract void handleEvent(Event2 e);
	
	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}
	@Override
	public void mousePressed(MouseEvent e) {
		
	}
	@Override
	public final void dispatch(Event2 e) {
		// Check if the event was emitted by this behaviour itself
		boolean selfDispatch = isFiring();
		
		// Ignore events emitted by this behaviour
		if (!selfDispatch)
			// Pass event down for child classes to decide what to do with it
			handleEvent(e);
		
	}
	private boolean isFiring() {
		return this.firing;
	}
	
	
	
	
}
