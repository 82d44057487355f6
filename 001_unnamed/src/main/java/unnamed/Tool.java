package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;

/**
 * Class for representing editing tools
 * 
 */
public abstract class Tool {
	
	/** All transformation types */
	public static final TransformMode[] ALL_MODES = {
		TransformMode.TRANSLATE, TransformMode.ROTATE
	};
	
	/** Rotation types */
	public static final TransformMode[] ROTATE_MODES = {
		TransformMode.ROTATE
	};
	
	/** Translation types */
	public static final TransformMode[] TRANSLATE_MODES = {
		TransformMode.TRANSLATE
	};
	
	public static final TransformMode[] NO_MODES = {};
	
	/** Registry of tools built */
	private static final Map<TransformMode, Tool> toolsByType;
	
	
	/** Transformation type associated with the tool */
	private TransformMode type;
	
	/** Transformation data for the tool */
	private ConfigMap data;
	
	
	protected Component component;
	
	/** List of event handlers for the tool (to be added to the source) */
	private final ArrayList<ToolBehavior> handlers = new ArrayList<>();
	
	/** Tool's current parent (event source) */
	private EventSource parent;
	
	/** Key to a tool corresponding to an event in a configuration map */
	private static final String key;
	
	static {
		// Decode the configuration key
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 21;
					break;
				case 1:
					mask = 42;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 4;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 75;
					break;
			}
			chars[index] ^= (char) (86 ^ mask);
			index++;
		} while (index < chars.length);
		key = new String(chars).intern();
	}

	
	
	/**
	 * Method for querying whether a given transformation type matches one of the supported types
	 * 
	 * @param type		Reference to the transformation type to query
	 * @return			Whether the transformation type is supported
	 */
	public static boolean isSupported(TransformMode type) {
		// Check if the transformation type matches one of the supported ones
		return type == TransformMode.TRANSLATE || type == TransformMode.ROTATE;
	}
	
	
	/**
	 * Method for returning the transformation type associated with this tool
	 * 
	 * @return		Transformation type associated with tool
	 */
	public TransformMode getType() {
		// Return tool's type
		return this.type;
	}
	
	
	/**
	 * Method for adding an event handler to this tool (to later add to the set on
	 * the event source too)
	 * 
	 * @param handler	Reference for the behaviour/class to add to the event source
	 */
	protected void addHandler(ToolBehavior handler) {
		// Check if the given handler was previously added
		if (!this.handlers.contains(handler)) {
			
			// Add handler to structure
			this.handlers.add(handler);
			
			// Check if there's a parent
			if (this.parent != null)
				// Add it directly to the event source
				this.parent.addListener(handler);
		}
	}
	
	
	/**
	 * Method for removing an event handler from this tool (and from the event source too)
	 * 
	 * @param handler	Reference for the behaviour/class to remove from the event source
	 */
	protected void removeHandler(ToolBehavior handler) {
		// Remove handler from structure
		this.handlers.remove(handler);
		
		// Check if there's a parent
		if (this.parent != null)
			// Remove it directly from the event source
			this.parent.removeListener(handler);
	}
	
	
	/**
	 * Method for returning the current event source (i.e. the tool's parent)
	 * 
	 * @return		Reference and current parent of the tool
	 */
	public EventSource getParent() {
		// Return parent
		return this.parent;
	}
	
	/**
	 * Method for moving this tool to another event source (if any)
	 * 
	 * @param parent	Reference for the new parent (or null if none)
	 * @param clearData	Whether the tool's data should be reset
	 */
	public void setParent(EventSource parent, boolean clearData) {
		// Save this tool's old parent
		EventSource oldParent = this.parent;
		
		// Update the tool's new parent
		this.parent = parent;
		
		// Check if current data should be reset
		if (clearData)
			// Call method to reset the tool's data
			resetData();
		
		// Go through every behaviour for the current tool
		for (ToolBehavior behaviour : this.handlers) {
			// Check if there's an old parent
			if (oldParent != null)
				// Remove listener from old parent
				oldParent.removeListener(behaviour);
			
			// Check if there's a new parent
			if (this.parent != null)
				// Add listener to new parent
				this.parent.addListener(behaviour);
			
		}
		
		// Check if there's an old parent
		if (oldParent != null)
			// Signal the end of the editing on the old source
			oldParent.fire(EventType.EDITION_END);
		
		// Create a new configuration map
		ConfigMap config = new ConfigMap();
		
		// Add a reference for the current tool
		config.put(Tool.key, this);
		
		// Check if there's a new non-null parent
		if (this.parent != null)
			// Signal new event source (transform) with a reference for the tool
			this.parent.fire(EventType.EDITION_START, config);
	}
	
	
	/**
	 * Method for moving this tool to another event source (if any) resetting data by default
	 * 
	 * @param parent	Reference for the new parent (or null if none)
	 */
	public void setParent(EventSource parent) {
		// Call other method with instructions to reset data
		setParent(parent, true);
	}
	
	
	/**
	 * Method for getting the tool's current data
	 * 
	 * @return	Reference to tool's data
	 */
	public ConfigMap getData() {
		// Return tool's data
		return this.data;
	}
	
	/**
	 * Method for resetting the data associated with the current tool
	 */
	public void resetData() {
		// Construct an empty configuration map
		this.data = new ConfigMap();
	}
	
	
	/**
	 * Constructor for Tool object
	 * 
	 * @param type		Transformation type for the tool
	 * @param parent	Parent editable property/transform to attach to
	 */
	public Tool(TransformMode type, EventSource parent) {
		// Save passed type and property/transform and init. config/data map
		this.type = type;
		this.parent = parent;
		this.data = new ConfigMap();
	}
	
	
	
	/**
	 * Method for creating an input component associated with this tool
	 * 
	 * @return		The input component for the tool
	 */
	protected abstract Component createComponent();
	
	public Component getComponent() {
		if (this.component == null)
			this.component = createComponent();
		
		return this.component;
	}
	
	
	/**
	 * Method for notifying listeners of an event passing the event type directly
	 * 
	 * @param type		Type of the event generated/about to be edited
	 */
	public void emit(TransformMode type, ConfigMap data) {
		// Check if there's a parent to fire the transformation type
		if (this.parent != null)
			// Fire type and data to the parent
			this.parent.emit(type, data);
	}
	
	
	/**
	 * Static method for returning the registered tool for a given type
	 * 
	 * @param type		Transformation type of the tools being queried
	 * @return			Some tool corresponding to the given type
	 */
	public static Tool forType(TransformMode type) {
		// Return retrieved tool
		return toolsByType.get(type);
	}
	
	
	/**
	 * Method for adding the tool's groups into the view's scene graph
	 * 
	 * @param view		Reference for the view to add the objects into
	 */
	public void attach(AppContext view) {
		// Go through the list of direct members
		for (ToolBehavior h : this.handlers) {
			// Retrieve reference for group stored, if any
			BranchGroup node = h.groupFor(view);
			
			// Check if there's a group to be added
			if (node != null) {
				// Check if the group is not attached yet
				boolean canDraw = view.getCanvas().getSceneRoot().indexOfChild(node) == -1;
				
				if (canDraw) {
					
					// Add group to the scene graph
					view.getCanvas().getSceneRoot().addChild(node);
				}
			}
		}
	}
	
	
	/**
	 * Method for removing the tool's groups from the view's scene graph
	 * 
	 * @param view		Reference for the view to remove the objects from
	 */
	public void detach(AppContext view) {
		// Go through the list of direct members
		for (ToolBehavior h : this.handlers) {
			// Retrieve reference for group stored, if any
			BranchGroup node = h.groupFor(view);
			// Check if the group is attached
			boolean canRemove = view.getCanvas().getSceneRoot().indexOfChild(node) != -1;
			if (canRemove)
				// Remove group from the scene graph
				view.getCanvas().getSceneRoot().removeChild(node);
		}
	}
	
	static {
		// Tool registry
		toolsByType = new HashMap<>();

		// Create a basic tool for translations
		toolsByType.put(TransformMode.TRANSLATE, new TranslateTool(null));
	}

	
	
}
