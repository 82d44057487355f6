package unnamed;

/**
 * One point taken into a rendering stage: a copy of an item's identity, place and colour that keeps the item it was
 * taken from as its object.
 */
public class Stage extends Item {

    /** A stage of the given source; an item source gives its identity, place and colour. */
    public Stage(Object source) {
        super(source);
        // Only an item source is copied; any other source is kept as the object alone, with
        // nothing copied from it.
        if (source instanceof Item item) {
            setId(item.getId());
            setName(item.getName());
            setIndex(item.getIndex());
            setOwnerId(item.getOwnerId());
            setPosition(item.getX(), item.getY(), item.getZ());
            setColor(item.getColor());
        }
    }
}
