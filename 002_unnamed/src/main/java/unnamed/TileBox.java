package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;
import geometry.Vector3dExt;

/**
 * Axis-aligned box of a tile or scene range.
 */
public class TileBox extends BoundingBox2 {

    public TileBox() {
    }

    public TileBox(BoundingBox2 other) {
        super(other);
    }

    public void copyFrom(BoundingBox2 other) {
        set(other);
    }

    /** Distance from the point to the box; 0 inside. */
    public double distanceFrom(Point3dExt point) {
        return distanceTo(point);
    }

    /** The first point of the box that the ray from origin along direction meets (origin itself inside); null if none. */
    public Item intersectRay(Point3dExt origin, Vector3dExt direction) {
        // The direction is copied into the vector type that raycast takes.
        PositionedColor hit = raycast(origin, new Vector3Ext(direction.x, direction.y, direction.z));
        if (hit == null) {
            return null;
        }
        Point3dExt point = hit.getPosition();
        // The returned item carries only the hit position. The hit's colour is not kept.
        Item item = new Item();
        item.setPosition(point.x, point.y, point.z);
        return item;
    }
}
