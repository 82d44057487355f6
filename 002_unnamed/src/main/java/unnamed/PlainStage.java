package unnamed;

/**
 * One point taken into a rendering stage without its colour: a copy of an item's identity and place that keeps the
 * item it was taken from as its object. Used where only the distances of the points count.
 */
public class PlainStage extends Item {

    /** A plain stage of the given source; an item source gives its identity and place. */
    public PlainStage(Object source) {
        super(source);
        // Only an Item source gives its identity and place. Any other source leaves them as the
        // super constructor set them, and no colour is copied.
        if (source instanceof Item item) {
            setId(item.getId());
            setName(item.getName());
            setIndex(item.getIndex());
            setOwnerId(item.getOwnerId());
            setPosition(item.getX(), item.getY(), item.getZ());
        }
    }
}
