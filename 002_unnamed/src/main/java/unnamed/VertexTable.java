package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A snapshot of a polygon's vertices with the index of the selected one (-1 for none). It keeps its own copy of the
 * list, so later edits of the polygon don't change it.
 *
 * @param <T> the vertex type
 */
public class VertexTable<T> implements Iterable<T> {

    private final List<T> vertices;
    private final int selectedIndex;

    public VertexTable(List<? extends T> vertices, int selectedIndex) {
        // Copied first, so the check below uses the snapshot's size. The vertex objects themselves
        // are shared.
        this.vertices = new ArrayList<>(vertices);
        // -1 is always allowed. For an empty list it is the only valid index.
        if (selectedIndex < -1 || selectedIndex >= this.vertices.size()) {
            throw new IndexOutOfBoundsException("selected index " + selectedIndex + " of " + this.vertices.size());
        }
        this.selectedIndex = selectedIndex;
    }

    public int size() {
        return vertices.size();
    }

    public T get(int index) {
        return vertices.get(index);
    }

    /** The index of the selected vertex, or -1 if none is selected. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The selected vertex, or null if none is selected. */
    public T getSelected() {
        return selectedIndex >= 0 ? vertices.get(selectedIndex) : null;
    }

    /** The vertices, read-only. */
    public List<T> getVertices() {
        return Collections.unmodifiableList(vertices);
    }

    @Override
    public Iterator<T> iterator() {
        return getVertices().iterator();
    }

    @Override
    public String toString() {
        return "VertexTable" + vertices + (selectedIndex >= 0 ? " selected " + selectedIndex : "");
    }

    /**
     * The moves of a polygon's vertices that take the vertex of the index to the target: a plane polygon (planar,
     * with the plane's normal) keeps the target in its plane, through the vertex; a rectangle also moves the two
     * neighbours of the vertex along its sides, so that it stays a rectangle with the opposite corner fixed. The
     * result maps the index of each moved vertex to where it goes; null when the index is out of range or a vertex
     * that has to move is among the locked ones (none when null).
     */
    public static ConfigMap computeMoves(List<geometry.Point3fExt> points, int index, geometry.Point3dExt target,
            boolean rectangular, boolean planar, geometry.Normal normal, java.util.Set<Integer> locked) {
        if (points == null || target == null || index < 0 || index >= points.size()) {
            return null;
        }
        int n = points.size();
        geometry.Point3fExt vertex = points.get(index);
        double tx = target.x, ty = target.y, tz = target.z;
        // Projects the target onto the plane through the vertex. For example, normal (0,0,2),
        // vertex z 1 and target (3,4,5) give n (0,0,1), d 4, and target (3,4,1).
        if (planar && normal != null && normal.length() > 0f) {
            double nl = normal.length();
            double nx = normal.x / nl, ny = normal.y / nl, nz = normal.z / nl;
            double d = (tx - vertex.x) * nx + (ty - vertex.y) * ny + (tz - vertex.z) * nz;
            tx -= d * nx;
            ty -= d * ny;
            tz -= d * nz;
        }
        ConfigMap moves = new ConfigMap();
        // Checked after the projection. A locked vertex gives null, not an empty map.
        if (locked != null && locked.contains(index)) {
            return null;
        }
        moves.put(Integer.valueOf(index), new geometry.Point3fExt((float) tx, (float) ty, (float) tz));
        // Only exactly four vertices count as a rectangle. Other counts move the vertex alone.
        if (rectangular && n == 4) {
            // The opposite corner stays fixed. For index 0 it is 2, and the neighbours are 1 and
            // 3.
            geometry.Point3fExt opposite = points.get((index + 2) % 4);
            for (int neighbour : new int[] { (index + 1) % 4, (index + 3) % 4 }) {
                if (locked != null && locked.contains(neighbour)) {
                    // A locked neighbour discards the whole result, including moves already
                    // collected.
                    return null;
                }
                geometry.Point3fExt side = points.get(neighbour);
                double ex = side.x - opposite.x, ey = side.y - opposite.y, ez = side.z - opposite.z;
                double len2 = ex * ex + ey * ey + ez * ez;
                // A neighbour lying on the opposite corner gives no side direction.
                if (len2 == 0.0) {
                    return null;
                }
                // u is the target's position along the side from the opposite corner. For example,
                // opposite (0,0,0), side end (2,0,0) and target (3,5,0) give u 1.5 and the
                // neighbour at (3,0,0).
                double u = ((tx - opposite.x) * ex + (ty - opposite.y) * ey + (tz - opposite.z) * ez) / len2;
                moves.put(Integer.valueOf(neighbour), new geometry.Point3fExt((float) (opposite.x + u * ex),
                        (float) (opposite.y + u * ey), (float) (opposite.z + u * ez)));
            }
        }
        return moves;
    }
}
