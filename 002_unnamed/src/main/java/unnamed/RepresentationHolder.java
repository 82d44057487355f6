/*
 * Visitor that records the poly and B-rep representations of a part as its two Apply overloads
 * receive them. Each getter returns null until its overload has run, and a later call replaces the
 * earlier value.
 */
package unnamed;

import cadex.ModelData_BRepRepresentation;
import cadex.ModelData_Part;
import cadex.ModelData_PolyRepresentation;

public class RepresentationHolder extends ModelData_Part.RepresentationVisitor {
    public ModelData_PolyRepresentation getPolyRepresentation() {
        return polyRepresentation;
    }

    public ModelData_BRepRepresentation getBRepRepresentation() {
        return brepRepresentation;
    }

    private ModelData_PolyRepresentation polyRepresentation = null;
    private ModelData_BRepRepresentation brepRepresentation = null;

    public void Apply(ModelData_PolyRepresentation edgeColor) {
        polyRepresentation = edgeColor;
    }

    public void Apply(ModelData_BRepRepresentation edgeColor) {
        brepRepresentation = edgeColor;
    }
}
