// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A model: its root elements, visited depth first by an element visitor. */
public class ModelData_Model {
    private final List<ModelData_SceneGraphElement> roots = new ArrayList<>();
    private Base_UTF16String name = new Base_UTF16String();

    public void AddRoot(ModelData_SceneGraphElement root) {
        roots.add(root);
    }

    public List<ModelData_SceneGraphElement> Roots() {
        return Collections.unmodifiableList(roots);
    }

    public int NumberOfRoots() {
        return roots.size();
    }

    public boolean IsEmpty() {
        return roots.isEmpty();
    }

    public void Clear() {
        roots.clear();
    }

    public Base_UTF16String Name() {
        return name;
    }

    public void SetName(Base_UTF16String name) {
        this.name = name;
    }

    /** Visits each root and, depth first, what it holds. */
    public void Accept(ModelData_Model$VoidElementVisitor visitor) {
        for (ModelData_SceneGraphElement root : roots) {
            visit(root, visitor);
        }
    }

    private static void visit(ModelData_SceneGraphElement e, ModelData_Model$VoidElementVisitor visitor) {
        if (e instanceof ModelData_Part p) {
            visitor.Apply(p);
        } else if (e instanceof ModelData_Assembly a) {
            if (visitor.VisitEnter(a)) {
                for (ModelData_Instance i : a.Instances()) {
                    visit(i, visitor);
                }
            }
            visitor.VisitLeave(a);
        } else if (e instanceof ModelData_Instance i) {
            if (visitor.VisitEnter(i) && i.Reference() != null) {
                visit(i.Reference(), visitor);
            }
            visitor.VisitLeave(i);
        }
    }
}
