// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

/** A part: a leaf of the model holding B-rep and poly representations. */
public class ModelData_Part extends ModelData_SceneGraphElement {
    /** Visits each representation of a part. */
    public abstract static class RepresentationVisitor {
        public abstract void Apply(ModelData_BRepRepresentation rep);

        public abstract void Apply(ModelData_PolyRepresentation rep);
    }

    private static final int TYPE_ID = 1;

    private ModelData_BRepRepresentation brep;
    private final List<ModelData_PolyRepresentation> polys = new ArrayList<>();

    public ModelData_Part() {
    }

    public ModelData_Part(Base_UTF16String name) {
        SetName(name);
    }

    public static int GetTypeId() {
        return TYPE_ID;
    }

    @Override
    public int TypeId() {
        return TYPE_ID;
    }

    public void AddRepresentation(ModelData_BRepRepresentation rep) {
        this.brep = rep;
    }

    public void AddRepresentation(ModelData_PolyRepresentation rep) {
        polys.add(rep);
    }

    public ModelData_BRepRepresentation BRepRepresentation() {
        return brep;
    }

    /** Calls the visitor on the B-rep representation, if any, then on each poly representation. */
    public void Accept(RepresentationVisitor visitor) {
        if (brep != null) {
            visitor.Apply(brep);
        }
        for (ModelData_PolyRepresentation p : polys) {
            visitor.Apply(p);
        }
    }
}
