// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/**
 * A file writer of the SDK. The stand-in has no CAD format engine: Transfer keeps the model, and
 * WriteFile writes nothing and returns false.
 */
public abstract class Base_Writer {
    private ModelData_Model model;

    public boolean Transfer(ModelData_Model model) {
        this.model = model;
        return model != null;
    }

    public boolean WriteFile(Base_UTF16String fileName) {
        return false;
    }

    protected ModelData_Model model() {
        return model;
    }
}
