/*
 * A polygon zone of three corners, passed to the superclass as an unmodifiable list in the order
 * a, b, c.
 */
package unnamed;

import geometry.Point3dExt;

import java.util.List;

/** A triangular zone. */
public class Triangle extends PolygonZone {

    public Triangle(Point3dExt a, Point3dExt b, Point3dExt c) {
        super(List.of(new Point3dExt(a), new Point3dExt(b), new Point3dExt(c)));
    }
}
