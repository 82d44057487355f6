// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.ArrayList;

/** A list of float vectors. */
public class ModelData_VectorfList extends ArrayList<ModelData_Vectorf> {
    private static final long serialVersionUID = 1L;
}
