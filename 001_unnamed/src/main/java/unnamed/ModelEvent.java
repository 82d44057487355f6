package unnamed;

public class ModelEvent {
    private PropertyMap payload = null;

    public PropertyMap getPayload() {
        return payload;
    }

    public ModelEvent(PropertyMap payload) {
        this.payload = payload;
    }
}
