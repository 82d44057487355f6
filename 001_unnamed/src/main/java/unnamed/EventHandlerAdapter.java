package unnamed;

public abstract class EventHandlerAdapter implements EventHandler2 {
    public void onEvent(EventContext ctx) {
        // Default implementation does nothing
    }
}
