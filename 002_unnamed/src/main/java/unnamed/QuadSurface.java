package unnamed;

import geometry.Point3dExt;

import java.util.List;

/** A four-cornered zone whose corners need not lie on one plane: its plane is fitted to them. */
public class QuadSurface extends PolygonZone {

    public QuadSurface(Point3dExt a, Point3dExt b, Point3dExt c, Point3dExt d) {
        // List.of makes the corner list unmodifiable and keeps the order a, b, c, d.
        super(List.of(new Point3dExt(a), new Point3dExt(b), new Point3dExt(c), new Point3dExt(d)));
    }
}
