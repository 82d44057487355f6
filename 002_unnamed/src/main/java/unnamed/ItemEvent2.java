package unnamed;

/**
 * An item of a scene was added, removed or sent data: the item and the properties that came with it.
 */
public class ItemEvent2 {

    private final Object item;
    private final PropertyMap properties;

    /**
     * Neither argument is checked, so the properties may be null, as the getter's comment allows.
     */
    public ItemEvent2(Object item, PropertyMap properties) {
        this.item = item;
        this.properties = properties;
    }

    public Object getItem() {
        return item;
    }

    /** the properties sent with the event, null when there are none */
    public PropertyMap getProperties() {
        return properties;
    }
}
