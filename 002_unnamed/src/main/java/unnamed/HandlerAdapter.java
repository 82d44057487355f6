package unnamed;

public abstract class HandlerAdapter implements EventHandler2 {

	public void onEvent(EventContext eventContext) {
		//nothing to do
	}
	
}
