// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

/** Polygonal representation of a part: its points, normals and triangles. */
public class ModelData_PolyRepresentation {
    private final ModelData_PointList points = new ModelData_PointList();
    private final ModelData_VectorfList normals = new ModelData_VectorfList();
    private final List<int[]> triangles = new ArrayList<>();

    public ModelData_PointList Points() {
        return points;
    }

    public ModelData_VectorfList Normals() {
        return normals;
    }

    public void AddTriangle(int a, int b, int c) {
        triangles.add(new int[] { a, b, c });
    }

    public List<int[]> Triangles() {
        return triangles;
    }
}
