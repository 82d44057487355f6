package unnamed;

/**
 * Event carrying a node, its target and an optional value.
 */
public class ModelEvent2 {

    /** Node that transmitted the message. */
    private ContourData node;

    /** Message object. */
    private Object value = null;

	private ModelTarget target;


	/**
     * Creates a new event object.
	 */
	public ModelEvent2(ContourData node, ModelTarget target) {
		this.node = node;
		this.target = target;
	}
	
	
	/**
	 * Gets the node of the event.
	 */
	public ContourData getNode() {
		return node;
	}


	/**
	 * @return Returns the value.
	 */
	public Object getValue() {
		return value;
	}


	/**
	 * @param value The value to set.
	 */
	public void setValue(Object value) {
		this.value = value;
	}


	/**
	 * @return Returns the target.
	 */
	public ModelTarget getTarget() {
		return target;
	}
	
}
