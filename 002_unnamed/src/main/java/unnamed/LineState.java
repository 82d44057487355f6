package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Transform;
import geometry.Vector3fExt;

import org.jogamp.vecmath.Vector3d;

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

    /** The normal as setNormal took it, encoded as NormalMapEncoder does. */
    int getEncodedNormal();

    /** The normal decoded from its encoding; null when none was set. */
    default Vector3fExt getNormal() {
        return NormalMapEncoder.decodeDirection(getEncodedNormal());
    }

    /** Moves the point to p, keeping its colour, flags and normal. */
    default void setPoint(Point3dExt p) {
        Point3dExt q = getPoint();
        Matrix4dExt m = new Matrix4dExt();
        m.setIdentity();
        // Moves by the difference: from (1, 2, 3) to (4, 2, 0) the translation is (3, 0, -3). The
        // point is only moved, so colour, flags and normal stay.
        m.setTranslation(new Vector3d(p.x - q.x, p.y - q.y, p.z - q.z));
        applyMatrix(m);
    }

    /** Moves the point by the transform and turns its normal with it. */
    default void transform(Transform t) {
        // The position is moved first; then the normal, decoded from the encoding set before the
        // transform, is turned by the same transform.
        applyMatrix(t.toMatrix());
        Vector3fExt n = getNormal();
        if (n != null) {
            t.transform(n);
            // A normal turned to zero length is not stored, so the encoded normal from before the
            // transform stays.
            if (n.lengthSquared() > 0) {
                setNormal(VectorRounding.round(n.x, n.y, n.z, 10));
            }
        }
    }
}
