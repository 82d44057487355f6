package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

/**
 * A point record that readers, decoders and intersection tests fill in: its position, colour,
 * encoded normal, ids and overlay, and the point it stands for.
 */
public interface LineState {

    /** A record of the item's position and colour. */
    static LineState fromItem(Item item) {
        return new ColoredVertex(item.getPosition(), item.getColor());
    }

    double getX();

    double getY();

    /** The point this record stands for. */
    Point3dExt getPoint();

    /** The point that was hit when the record comes from a pick; the point itself otherwise. */
    default Point3dExt getPickPoint() {
        return getPoint();
    }

    /** Sets the position and the draw flags. */
    void setPosition(float x, float y, float z, int flags);

    /** Sets the position and the colour (ARGB). */
    void setVertex(float x, float y, float z, int argb);

    void setColor(int argb);

    /** Sets the normal, encoded as NormalMapEncoder does. */
    void setNormal(int encodedNormal);

    void setIds(long[] ids);

    /** Marks the point as overlaid by the item of that id, at that index. */
    void setOverlay(long id, int index);

    /** Moves the point by m. */
    void applyMatrix(Matrix4dExt m);
}
