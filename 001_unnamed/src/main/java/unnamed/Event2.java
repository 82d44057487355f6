package unnamed;

/**
 * Class for defining an event sent by an event source
 * 
 */
public class Event2 {
	
	/** Whether the propagation is still active */
	private boolean propagating = true;
	
	
	private EventType type;
	
	/** Source where the event originated */
	private EventSource source;
	
	
	private ConfigMap data;
	
	
	/**
	 * Method for checking if the event is still propagating
	 * 
	 * @return		Whether propagation is still active
	 */
	public boolean isPropagating() {
		// Return propagation flag
		return this.propagating;
	}
	
	
	/**
	 * Method returning the type/nature of the event
	 * 
	 * @return			Type of the event
	 */
	public EventType getType() {
		// Return event's type
		return this.type;
	}
	
	/**
	 * Method for changing an event's nature
	 * 
	 * @param type		New event's type
	 * @return			Updated, fluent object
	 */
	public Event2 setType(EventType type) {
		// Update event type and return current object
		this.type = type;
		return this;
	}
	
	/**
	 * Method for returning the event's emitting source
	 * 
	 * @return		The source where the event originated from
	 */
	public EventSource getSource() {
		// Return the event's source
		return this.source;
	}
	
	/**
	 * Method for setting the event source of the event
	 * 
	 * @param source	New source where the event originated from
	 * @return			The event structure itself
	 */
	public Event2 setSource(EventSource source) {
		// Save new source and return current event
		this.source = source;
		return this;
	}
	
	/**
	 * Method for returning the event's data map
	 * 
	 * @return		The configuration map containing the data
	 */
	public ConfigMap getData() {
		// Return data associated with the event
		return this.data;
	}
	
	/**
	 * Method for changing the event's associated data
	 * 
	 * @param data	New associated data
	 * @return		The event structure itself
	 */
	public Event2 setData(ConfigMap data) {
		// Save passed data as the current one
		this.data = data;
		
		// Return current event
		return this;
	}
	
	
	/**
	 * Constructor for Event2 object
	 * 
	 * @param type		Type/nature of the event
	 * @param source	Source originating the event
	 * @param data		Data to initialise the map
	 */
	public Event2(EventType type, EventSource source, ConfigMap data) {
		// Save passed type and source
		this.type = type;
		this.source = source;
		
		// Store passed map
		this.data = data;
	}
	
	
	/**
	 * Constructor for Event2 object
	 * 
	 * @param type		Type/nature of the event
	 * @param source	Source originating the event
	 */
	public Event2(EventType type, EventSource source) {
		// Create new config map with empty constructor
		this(type, source, new ConfigMap());
	}
	
	
	/**
	 * Method for resuming event propagation
	 */
	public void resume() {
		// Mark that listeners should still be invoked
		this.propagating = true;
	}
	
	
	/**
	 * Method for stopping event propagation
	 * 
	 * After this method is called, listeners on the same source won't receive the event
	 * anymore.
	 */
	public void stop() {
		// Mark that propagation has been stopped
		this.propagating = false;
	}
	
	
}
