package unnamed;

import java.util.EventObject;

/**
 * A step of a file migration, told to the migration listeners. The source is the migrated item.
 */
public class MigrationEvent extends EventObject {
    private static final long serialVersionUID = -4601930725134891377L;

    /**
     * The source must not be null, because EventObject throws IllegalArgumentException on null.
     */
    public MigrationEvent(Object source) {
        super(source);
    }
}
