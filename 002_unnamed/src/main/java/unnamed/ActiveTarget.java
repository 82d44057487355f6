package unnamed;

/**
 * An object of the model the user can pick and act on: it has a name and a label, can be
 * activated, and can be locked against changes (a locked one can't be selected or dragged).
 */
public interface ActiveTarget {

    String getName();

    String getLabel();

    boolean isActive();

    void setActive(boolean active);

    boolean isLocked();

    /** The id the object is kept under. */
    long getSlot();

    default boolean isSelectable() {
        return !isLocked();
    }

    default boolean isDraggable() {
        return !isLocked();
    }

    default String getDescription() {
        return getLabel();
    }
}
