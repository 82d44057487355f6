// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

/** Boundary representation of a part: the bodies it holds. */
public class ModelData_BRepRepresentation {
    private final List<Object> bodies = new ArrayList<>();

    public void Add(Object body) {
        bodies.add(body);
    }

    public List<Object> Bodies() {
        return bodies;
    }
}
