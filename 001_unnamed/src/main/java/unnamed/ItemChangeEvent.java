package unnamed;

/**
 * A change of an item: what changed and the item it changed on.
 */
public class ItemChangeEvent {

    /**
     * Both fields are final, so an event never changes after it is made.
     */
    private final ChangeType changeType;
    private final Object target;

    public ItemChangeEvent(ChangeType changeType, Object target) {
        this.changeType = changeType;
        this.target = target;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    /** the item that changed, null for changes of the whole model */
    public Object getTarget() {
        return target;
    }

    @Override
    public String toString() {
        // Prints as type:target; a null target shows as "null".
        return changeType + ":" + target;
    }
}
