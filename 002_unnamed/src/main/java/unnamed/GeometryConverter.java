/*
 * Turns geometry tuples into cadex model-data points, vectors and directions, and appends whole
 * arrays of them to cadex lists. A static Counter2 array, set to five slots at class load if still
 * unset, is shared through getPool and setPool. Whether it is null steers the loops in addVectors
 * and addPoints and decides whether toPoint raises Counter2's count.
 */
package unnamed;

import cadex.ModelData_Direction;
import cadex.ModelData_Point;
import cadex.ModelData_PointList;
import cadex.ModelData_Vectorf;
import cadex.ModelData_VectorfList;

import geometry.Point3dExt;
import geometry.Matrix4dExt;
import geometry.Tuple3;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

/**
 * Converts points and vectors into cadex model data.
 */
public class GeometryConverter {
   /**
    * Shared state that ColorConverter.toModelColor also reads; this class only tests it for null
    * and replaces it, never touching its slots.
    */
   private static Counter2[] pool;
    static {
        if (getPool() == null) {
            setPool(new Counter2[5]);
        }
    }

    /**
     * Appends the source vectors in array order, each converted by toVectorf.
     */
    public static void addVectors(final ModelData_VectorfList vectors, final Vector3fExt[] source) {
        final int length = source.length;
        int test = 0;
        final Counter2[] counters = getPool();
        // without a pool the first element is added before the bounds check
        boolean check = counters != null;
        while (!check || test < length) {
            vectors.add(toVectorf(source[test]));
            ++test;
            check = true;
        }
    }

    /**
     * Loads each source point into one reused Point3dExt, transforms that instance when a matrix
     * is given, and appends its toPoint conversion, so a null transformation adds the points as
     * they are.
     */
    public static void addPoints(final ModelData_PointList externalData, final Point3dExt[] l3dData,
                                 final Matrix4dExt transformation) {
        final Point3dExt point3dExt = new Point3dExt();
        final int length = l3dData.length;
        int i = 0;
        final Counter2[] counters = getPool();
        // without a pool the first element is added before the bounds check
        boolean check = counters != null;
        while (true) {
            if (check && i >= length) {
                // When the loop ends with Counter2's count still zero, the pool is replaced by a
                // new four-slot array.
                if (Counter2.getCount() == 0) setPool(new Counter2[4]);
                break;
            }
            point3dExt.set(l3dData[i]);
            if (transformation != null) {
                transformation.transform(point3dExt);
            }
            externalData.add(toPoint(point3dExt));
            ++i;
            check = true;
        }
    }

    /**
     * Reads the tuple's double coordinates through a Point3dExt and builds the cadex point from
     * its x, y and z.
     */
    public static ModelData_Point toPoint(final Tuple3 data) {
        final Counter2[] counters = getPool();
        final Point3dExt pe = new Point3dExt(data.getXd(), data.getYd(), data.getZd());
        final ModelData_Point point = new ModelData_Point(pe.x, pe.y, pe.z);

        // Only while no pool is set does each call raise Counter2's count by one, for example from
        // 2 to 3.
        if (counters == null) {
            final int cnt = Counter2.getCount() + 1;
            Counter2.setCount(cnt);
        }
        return point;
    }

    public static ModelData_Vectorf toVectorf(final Vector3fExt data) {
        return new ModelData_Vectorf(data.x, data.y, data.z);
    }

    public static ModelData_Direction toDirection(final Vector3dExt dd) {
        return new ModelData_Direction(dd.x, dd.y, dd.z);
    }

    public static void setPool(Counter2[] pool) {
        GeometryConverter.pool = pool;
    }

    public static Counter2[] getPool() {
        return pool;
    }
}
