package unnamed;

public class ModelEvent {
    private PropertyMap payload = null;

    public PropertyMap getPayload() {
        return payload;
    }

    /** @return the attributes the event carries, see {@link #getPayload()} */
    public PropertyMap getAttributes() {
        return payload;
    }

    /** Adds an attribute to the event, creating its attribute map when it has none. */
    public void put(String key, Object value) {
        if (payload == null)
            payload = new PropertyMap();
        payload.put(key, value);
    }

    public ModelEvent(PropertyMap payload) {
        this.payload = payload;
    }
}
