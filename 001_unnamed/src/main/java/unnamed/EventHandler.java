package unnamed;

/**
 * Interface for classes that handle an event dispatched by a source
 */
public interface EventHandler {
	
	/**
	 * Method for dispatching a given event
	 * 
	 * @param e		Reference for the event to dispatch
	 */
	public abstract void dispatch(Event2 e);

}
