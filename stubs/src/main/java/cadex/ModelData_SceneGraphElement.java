// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A node of the model: part, assembly or instance, with a name, an appearance and properties. */
public abstract class ModelData_SceneGraphElement {
    private Base_UTF16String name = new Base_UTF16String();
    private ModelData_Appearance appearance;
    private ModelData_PropertyTable properties;

    public Base_UTF16String Name() {
        return name;
    }

    public void SetName(Base_UTF16String name) {
        this.name = name;
    }

    public ModelData_Appearance Appearance() {
        return appearance;
    }

    public void SetAppearance(ModelData_Appearance appearance) {
        this.appearance = appearance;
    }

    public ModelData_PropertyTable Properties() {
        return properties;
    }

    public void SetProperties(ModelData_PropertyTable properties) {
        this.properties = properties;
    }

    /** The type id of the element's class: that of ModelData_Part, ModelData_Assembly or ModelData_Instance. */
    public abstract int TypeId();
}
