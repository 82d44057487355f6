package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * An internal instance used to identify and process an added graph in the
 * manager.
 * 
 */
public class SceneEntry {

	/** The node object in the simulation */
	public Entity2 node = null;
	/** An optional behavior that holds the events sent to the graph */
	public TaggedBranchGroup behavior = null;
	/** The graph to be manipulated */
	public BranchGroup branchGroup = null;
	/** Start time */
	public long startTime;
	/** End time */
	public long endTime;
	/** Context associated with the entry */
	public Context point = null;
	/** Optional bounds of the entry */
	public BoundingBox2 pick = null;

	/**
	 * Emit an arbitrary event to the node's behavior, if there is one.
	 * @param value The value to send
	 */
	public void sendEvent(Object value) {
		if (this.behavior != null) {
			this.behavior.setPayload(value);
		}
	}
	
	/**
	 * Returns the most recent value that was sent to the event node
	 * @return The value, or null if there is no behavior
	 */
	public Object getEventValue() {
		return this.behavior != null ? this.behavior.getPayload() : null;
	}

}
