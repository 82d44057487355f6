package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * Class for containing EventListener objects
 * 
 */
public class ListenerRegistry {
	
	/** Map of listeners for their respective property/subproperty reference */
	private static Map<EventSource, List<EventHandler>> listeners =
		new HashMap<>();
	
	
	/**
	 * Method for retrieving a list of listeners from a given source
	 * 
	 * @param source	Reference for the source to query
	 * @return			Event listeners for editable data
	 */
	public static List<EventHandler> listenersOf(EventSource source) {
		// Get reference for listener currently present
		List<EventHandler> list = listeners.get(source);
		
		// Check if it doesn't exists
		if (list == null) {
			// Create a new listeners list for the editable data
			list = new ArrayList<>();
			
			// Set newly created list for the speficied editable data
			listeners.put(source, list);
		}
		
		// Return built list
		return list;
	}
	
	
	/**
	 * Method for adding an event handler to a given source
	 * 
	 * If the listener was already present, nothing will happen.
	 * 
	 * @param source		Event source to add the listener from
	 * @param listener	Enumerated listener reference to be added 
	 */
	public static void register(EventSource source, EventHandler listener) {
		// Retrieve listeners for the given data
		List<EventHandler> handlers = listenersOf(source);
		
		// Check if the listener isn't registered yet
		if (!handlers.contains(listener))
			// Add listener to the data's structuring list
			handlers.add(listener);
	}
	
	
	/**
	 * Method for removing a event handler from a given source
	 * 
	 * If the event handler wasn't present, nothing will happen.
	 * 
	 * @param source		Editable data where the listener should be removed
	 * @param listener	Enumerated listener reference to be removed
	 */
	public static void unregister(EventSource source, EventHandler listener) {
		// Remove the listener from the data's structuring list
		listenersOf(source).remove(listener);
	}
	
	
	/**
	 * Method for removing all event listeners from a given source
	 * 
	 * @param source	Reference for the source to remove listeners from
	 */
	public static void resetListeners(EventSource source) {
		// Associate source with a new, empty list
		listeners.put(source, new ArrayList<>());
	}
	
}
