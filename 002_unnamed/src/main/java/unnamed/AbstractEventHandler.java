/*
 * Base handler with an empty dispatch; subclasses still supply onEvent.
 */
package unnamed;

public abstract class AbstractEventHandler implements EventHandler {

    @Override
    public void dispatch(Event2 event) {
    }

}
