package unnamed;

import geometry.Point3fExt;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3f;

/**
 * A shape given by the vertices of its base polygon, kept in model units, one of which may be the
 * selected vertex. The boolean argument of the getters asks for model units (true) or world units
 * scaled by the entity's scale (false), as {@link Surface2} does.
 */
public class AbstractShape extends Entity2 {

    private final List<Point3fExt> vertices = new ArrayList<>();
    private int selectedIndex = -1;

    public AbstractShape() {
    }

    public AbstractShape(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    /** A shape of the given name (none when null) in the document. */
    public AbstractShape(String name, Geometry2 geometry) {
        super(null, geometry);
        if (name != null) {
            setName(name, false);
        }
    }

    private Point3fExt point(Point3fExt p, boolean model) {
        Point3fExt r = new Point3fExt(p);
        if (!model) {
            r.scale(getScale());
        }
        return r;
    }

    /** Replaces the vertices by the given points (any 3D tuples), in model units. */
    public void setVertices(List<?> points) {
        vertices.clear();
        if (points != null) {
            for (Object o : points) {
                if (o instanceof Tuple3f t) {
                    vertices.add(new Point3fExt(t));
                } else {
                    double[] c = Geometry2.coords(o);
                    vertices.add(new Point3fExt((float) c[0], (float) c[1], (float) c[2]));
                }
            }
        }
        if (selectedIndex >= vertices.size()) {
            selectedIndex = -1;
        }
        invalidate();
    }

    @Override
    public int getPointCount() {
        return vertices.size();
    }

    /** The vertex of the index. */
    public Point3fExt getPoint(int index, boolean model) {
        return point(vertices.get(index), model);
    }

    /** Copies of the vertices, in their order. */
    public List<Point3fExt> getChildren(boolean model) {
        List<Point3fExt> list = new ArrayList<>(vertices.size());
        for (Point3fExt p : vertices) {
            list.add(point(p, model));
        }
        return list;
    }

    /** The index of the selected vertex, -1 when none is selected. */
    public int getIndex() {
        return selectedIndex;
    }

    public void setIndex(int index) {
        this.selectedIndex = index >= 0 && index < vertices.size() ? index : -1;
    }
}
