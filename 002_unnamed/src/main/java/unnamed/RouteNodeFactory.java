package unnamed;

import org.jogamp.vecmath.Tuple3d;

/**
 * A node of a route: an item reduced to what a route needs from it, its place (and, made from
 * an item, its id, name, colour and normal). The item or point it was made from is its source.
 */
public class RouteNodeFactory extends Item {

    /** A node at the place of item. */
    public RouteNodeFactory(Item item) {
        super(item);
        Tuple3d p = item.getPosition();
        // The position is set from the item's own position after the super constructor runs. Id,
        // name, colour and normal are then copied one by one.
        setPosition(p.x, p.y, p.z);
        setId(item.getId());
        setName(item.getName());
        setColor(item.getColor());
        setNormal(item.getNormal());
    }

    /** A node at point. */
    public RouteNodeFactory(Tuple3d point) {
        super(point);
        // A node made from a bare point gets only its position here; no id, name, colour or normal
        // is set.
        setPosition(point.x, point.y, point.z);
    }
}
