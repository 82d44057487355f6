// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/**
 * A file reader of the SDK. The stand-in has no CAD format engine: ReadFile reads nothing and
 * returns false (the failure callers test), and Transfer adds nothing to the model and returns false.
 */
public abstract class Base_Reader {
    public boolean ReadFile(Base_UTF16String fileName) {
        return false;
    }

    public boolean Transfer(ModelData_Model model) {
        return false;
    }
}
