package unnamed;

import java.util.EventObject;

/**
 * Event of a running task (started, progressed, finished, failed...): the task's source and the
 * properties describing the event (the task itself, its status, its progress).
 */
public class ExecutionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: the map is not serialised, so a deserialised event holds null here even though
     * the constructor never allows it.
     */
    private final transient PropertyMap properties;

    public ExecutionEvent(Object source, PropertyMap properties) {
        super(source);
        this.properties = properties == null ? new PropertyMap() : properties;
    }

    /** The properties of the event. */
    public PropertyMap getProperties() {
        return properties;
    }

    /**
     * Same map as getProperties; a change made through one getter shows in all three.
     */
    public PropertyMap getContext() {
        return properties;
    }

    public PropertyMap getData() {
        return properties;
    }
}
