package unnamed;

/**
 * Axis-aligned box of loaded items and points.
 */
public class BoundingBox extends BoundingBox2 {

    public BoundingBox() {
    }

    /** Includes the item's position. */
    public BoundingBox add(Item item) {
        // A null item throws.
        include(item.getPosition());
        return this;
    }
}
