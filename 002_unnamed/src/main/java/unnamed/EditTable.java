package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3fExt;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditTable {

    /**
     * The moves of a polygon's vertices that take the vertex of the index to the target, as
     * {@link VertexTable#computeMoves} finds them (the normal is the polygon's plane's), kept by vertex index; null
     * when there are none to make.
     */
    public static PropertyMap solveMove(List<Point3fExt> points, int index, Point3dExt target, boolean rectangular,
            boolean planar, Vector3fExt normal, Set<Integer> locked) {
        // A null normal passes null, so no plane is given to the solver.
        ConfigMap moves = VertexTable.computeMoves(points, index, target, rectangular, planar,
                normal != null ? new Normal(normal) : null, locked);
        // When there is nothing to move the result is null, not an empty map.
        if (moves == null) {
            return null;
        }
        PropertyMap result = new PropertyMap();
        // Entries are copied one by one, keeping the vertex indices as keys.
        for (Map.Entry<Object, Object> move : moves.entries()) {
            result.put(move.getKey(), move.getValue());
        }
        return result;
    }
}
