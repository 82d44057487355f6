package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A copy of a list of items taken at one moment, unaffected by later changes of the list.
 *
 * @param <T> the item type
 */
public class ItemSnapshot<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Set after the superclass constructor has copied the items in.
     */
    private final long takenAt = System.currentTimeMillis();

    public ItemSnapshot() {
    }

    public ItemSnapshot(Collection<? extends T> items) {
        super(items);
    }

    /** when the snapshot was made, in milliseconds since the epoch */
    public long getTakenAt() {
        return takenAt;
    }
}
