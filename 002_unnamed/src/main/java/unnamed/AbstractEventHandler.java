package unnamed;

public abstract class AbstractEventHandler implements EventHandler {

    @Override
    public void onEvent(Event2 event) {
    }

}
