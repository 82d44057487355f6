/*
 * Builds a flat elliptical disc mesh. circlePoints samples evenly spaced points on an ellipse, and
 * circleShape places them in the z = 0 plane, adds a center point and joins them into a triangle
 * fan with one normal facing +z.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3;
import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.List;

public class CircleGeometry {

    public static java.util.List<Point3> circlePoints(double radiusX, double radiusY, int divisions) {
        java.util.List<Point3> points = new ArrayList();
        for (int i = 0; i < divisions; i++) {
            // Angles step by 2π/divisions counterclockwise from the +x axis. With 24 divisions, i
            // = 6 gives π/2 and the point (0, radiusY). Zero or negative divisions yield an empty
            // list.
            double angle = (2 * Math.PI * i) / divisions;
            double x = radiusX * Math.cos(angle);
            double y = radiusY * Math.sin(angle);
            points.add(new Point3((float) x,
                    (float) y));
        }
        return points;
    }

    /**
     * Circular polygonal approximation, built as a fan of triangles around the
     * center point.
     */
    public static Mesh circleShape(double width, double height) {
        Mesh c = new Mesh(null);
        int divisions = 24;
        java.util.List<Point3> points = circlePoints(width, height, divisions);
        int nV = points.size();
        c.points = new Point3dExt[nV + 1];
        int i = 0;
        for (Point3 p : points) {
            c.points[i++] = new Point3dExt(p.x, p.y, 0);
        }
        c.points[i++] = new Point3dExt(0, 0, 0);  // use local zero for center point
        c.normals = new Normal[1];
        c.normals[0] = new Normal(0, 0, 1);

        c.shapes = new ArrayList<>();
        Shape3 shape = new Shape3("");
        c.shapes.add(shape);

        // The center point sits in the last slot, so with 24 rim points it is index 24.
        int center = c.points.length - 1;
        for (int n = 0; n < nV; n++) {
            IndexedShape face = new IndexedShape();
            shape.addItem(face);
            face.addVertexIndex(n);
            // The modulo closes the fan, so face 23 uses vertices 23, 0 and 24.
            face.addVertexIndex((n + 1) % nV);
            face.addVertexIndex(center);
            face.addTexIndex(0);
            face.addTexIndex(0);
            face.addTexIndex(0);
        }
        c.finish();
        return c;
    }

}
