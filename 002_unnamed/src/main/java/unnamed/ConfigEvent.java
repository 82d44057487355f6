package unnamed;

import java.util.EventObject;

/**
 * A lifecycle event of a model tree (start, pause, resume, save, stop), with the properties that describe it.
 */
public class ConfigEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ConfigEvent(PropertyMap properties) {
        // The properties become the event source; EventObject rejects a null source with
        // IllegalArgumentException.
        super(properties);
    }

    /** The properties of the event. */
    public PropertyMap getProperties() {
        return (PropertyMap) getSource();
    }
}
