// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.ArrayList;

/** A list of points. */
public class ModelData_PointList extends ArrayList<ModelData_Point> {
    private static final long serialVersionUID = 1L;
}
