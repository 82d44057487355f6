// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An assembly: a named group of instances. */
public class ModelData_Assembly extends ModelData_SceneGraphElement {
    private static final int TYPE_ID = 2;

    private final List<ModelData_Instance> instances = new ArrayList<>();

    public ModelData_Assembly() {
    }

    public ModelData_Assembly(Base_UTF16String name) {
        SetName(name);
    }

    public static int GetTypeId() {
        return TYPE_ID;
    }

    @Override
    public int TypeId() {
        return TYPE_ID;
    }

    public ModelData_Instance AddInstance(ModelData_SceneGraphElement element) {
        ModelData_Instance instance = new ModelData_Instance(element);
        instances.add(instance);
        return instance;
    }

    public ModelData_Instance AddInstance(ModelData_SceneGraphElement element, ModelData_Transformation transformation) {
        ModelData_Instance instance = new ModelData_Instance(element, transformation);
        instances.add(instance);
        return instance;
    }

    public List<ModelData_Instance> Instances() {
        return Collections.unmodifiableList(instances);
    }

    public int NumberOfInstances() {
        return instances.size();
    }
}
