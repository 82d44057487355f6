// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A placement of a part or assembly inside an assembly, with an optional transformation. */
public class ModelData_Instance extends ModelData_SceneGraphElement {
    private static final int TYPE_ID = 3;

    private final ModelData_SceneGraphElement reference;
    private ModelData_Transformation transformation;

    public ModelData_Instance(ModelData_SceneGraphElement reference) {
        this.reference = reference;
    }

    public ModelData_Instance(ModelData_SceneGraphElement reference, ModelData_Transformation transformation) {
        this.reference = reference;
        this.transformation = transformation;
    }

    public static int GetTypeId() {
        return TYPE_ID;
    }

    @Override
    public int TypeId() {
        return TYPE_ID;
    }

    public ModelData_SceneGraphElement Reference() {
        return reference;
    }

    public boolean HasTransformation() {
        return transformation != null;
    }

    public ModelData_Transformation Transformation() {
        return transformation;
    }

    public void SetTransformation(ModelData_Transformation transformation) {
        this.transformation = transformation;
    }
}
