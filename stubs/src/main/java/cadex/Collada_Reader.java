// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A Collada reader of the SDK; see Base_Reader: it reads no file. */
public class Collada_Reader extends Base_Reader {
    public Collada_Reader() {
    }
}
