// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A SLD reader of the SDK; see Base_Reader: it reads no file. */
public class SLD_Reader extends Base_Reader {
    public SLD_Reader() {
    }
}
