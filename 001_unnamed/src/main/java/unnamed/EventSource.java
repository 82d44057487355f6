package unnamed;

/**
 * Interface for classes generating events that handled by listeners
 * 
 */
public interface EventSource {
	
	/**
	 * Returns the available transformation types for this source
	 * 
	 * @return	An array with the available transforms
	 */
	public TransformMode[] getEventTypes();
	
	
	/**
	 * Returns the available transformation types for this source
	 * depending on a given transformation context
	 * 
	 * @param context 	Context to use for determining the available types
	 * @return			An array with the available transforms
	 */
	public default TransformMode[] getEventTypesFor(Context context) {
		// Return basic types
		return getEventTypes();
	}
	
	
	/**
	 * Method for notifying listeners of an event passing the event type directly
	 * 
	 * @param type		Type of the event generated/about to be edited
	 */
	@Deprecated
	void emit(TransformMode type, ConfigMap data);
	
	
	/**
	 * Method for checking if a given event type is supported by this source
	 * for a given transformation context
	 * 
	 * @param type		Reference for the transformation type to check
	 * @param context 	Context to use for determining the available types
	 * @return			True if the event type can be fired
	 */
	public default boolean supports(TransformMode type, Context context) {
		TransformMode[] types = getEventTypesFor(context);
		
		// No available types means nothing is supported
		if (types == null)
			return false;
		
		for (TransformMode supported : types)
			if (supported == type)
				return true;
		
		return false;
	}
	
	
	/**
	 * Method for attaching an event listener to this event source
	 * 
	 * @param listener	Reference for the listener to add
	 */
	public default void addListener(EventHandler listener) {
		// Add listener to container
		ListenerRegistry.register(this, listener);
	}
	
	
	/**
	 * Method for detaching an event listener from this event source
	 * 
	 * @param listener	Reference for the listener to remove
	 */
	public default void removeListener(EventHandler listener) {
		// Remove listener from container
		ListenerRegistry.unregister(this, listener);
	}
	
	
	/**
	 * Method for adding a runnable as if it was a listener
	 * 
	 * @param eType		Reference for the event type that the runnable is called for
	 * @param r			Reference to the runnable to register
	 * @return			Reference to the EventListener created for addListener()
	 */
	public default EventHandler listenFor(EventType eType, Runnable r) {
		// Construct listener for given type and runnable to execute
		EventHandler listener = (e) -> {
			// Check if no type filter was defined
			if (eType == EventType.ANYTHING || e.getType() == eType)
				// Run action from the runnable
				r.run();
		};
		
		// Add built listener to current structure
		addListener(listener);
		
		// Return new listener
		return listener;
	}
	
	
	/**
	 * Method for adding an event handler for a given event type
	 * 
	 * @param eType		Event type to attach the listener
	 * @param handler	Event handler to use for the event type
	 * @return			New handler (stored internally)
	 */
	public default EventHandler listenFor(EventType eType, EventHandler handler) {
		// Construct listener for given type and runnable to execute
		EventHandler listener = (e) -> {
			// Check if no type filter was defined
			if (eType == EventType.ANYTHING || e.getType() == eType)
				// Run handler provided
				handler.dispatch(e);
		};
		
		// Add built listener to current structure
		addListener(listener);
		
		// Return new listener
		return listener;
	}
	
	
	/**
	 * Method for removing all registered listeners from the event source
	 */
	public default void clearListeners() {
		// Removes all registered listeners
		ListenerRegistry.resetListeners(this);
	}
	
	
	/**
	 * Method for dispatching events of any types <br>
	 * To use instead of emit()
	 * 
	 * @param e		Reference for the event to send
	 */
	public default void dispatch(Event2 e) {
		// Set event's source to this
		e.setSource(this);
		
		// Resume its propagation
		e.resume();
		
		// Go through every registered listener
		for (EventHandler h : ListenerRegistry.listenersOf(this)){
			// Calls its dispatcher with the current event
			h.dispatch(e);
			
			// Check if event was cancelled during propagation
			if (!e.isPropagating())
				// Done with handling current listener
				break;
		}
	}
	
	
	/**
	 * Method for firing a new empty event of a given type
	 * 
	 * @param eType		Reference for the event type to fire
	 */
	public default void fire(EventType eType) {
		// Dispatch new event
		dispatch(new Event2(eType, this));
	}

	
	/**
	 * Method for firing a new event of a given type with an associated data structure
	 * 
	 * @param eType		Reference for the event type to fire
	 * @param data		Associated data (if any)
 	 */
	public default void fire(EventType eType, ConfigMap data) {
		// Check if no data is associated with the event
		if (data == null) {
			// Dispatch a new event with no associated data
			dispatch(new Event2(eType, this));
		} else {
			// Dispatch new event with associated data
			dispatch(new Event2(eType, this, data));
		}
	}
	
}
