// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/**
 * Visitor of the elements of a model. As the SDK's "void" visitor, it ignores every element unless a
 * subclass overrides the call, and entering an assembly or instance goes on into it.
 */
public abstract class ModelData_Model$VoidElementVisitor {
    public void Apply(ModelData_Part part) {
        // ignored unless overridden
    }

    public boolean VisitEnter(ModelData_Assembly assembly) {
        return true;
    }

    public void VisitLeave(ModelData_Assembly assembly) {
        // ignored unless overridden
    }

    public boolean VisitEnter(ModelData_Instance instance) {
        return true;
    }

    public void VisitLeave(ModelData_Instance instance) {
        // ignored unless overridden
    }
}
