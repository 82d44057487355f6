// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A STL reader of the SDK; see Base_Reader: it reads no file. */
public class STL_Reader extends Base_Reader {
    public STL_Reader() {
    }
}
