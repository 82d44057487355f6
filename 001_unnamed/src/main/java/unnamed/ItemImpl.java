package unnamed;

import java.awt.geom.Point2D;

/** An entity of type 3201: a placed item that keeps its position in the document plane. */
public class ItemImpl extends Entity2 {

    public static final int TYPE_ID = 3201;

    private final Point2D.Double position = new Point2D.Double();

    public ItemImpl() {
    }

    public ItemImpl(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    public Point2D getPosition() {
        // Returns a copy, so changing it does not move the item.
        return new Point2D.Double(position.x, position.y);
    }

    public void setPosition(Point2D position) {
        // Copies the coordinates; a null position throws.
        this.position.setLocation(position);
    }
}
