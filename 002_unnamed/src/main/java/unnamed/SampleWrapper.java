package unnamed;

import geometry.Point3dExt;

/**
 * The best hit of a pick so far: the item that was hit, if any, and the point where it was hit.
 */
public class SampleWrapper extends ColoredVertex {

    private Item item;

    public SampleWrapper() {
    }

    /** Takes the item as the one hit. */
    public void add(Item item) {
        // This replaces any earlier item; null clears it.
        this.item = item;
    }

    /** Takes the point as the point hit. */
    public void add(Point3dExt point) {
        // A null point leaves the last position in place.
        if (point != null) {
            setPosition((float) point.x, (float) point.y, (float) point.z, 0);
        }
    }

    /** The item hit; null when only a point was. */
    public Item getItem() {
        return item;
    }
}
