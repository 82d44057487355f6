// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** The VRML writer of the SDK; see Base_Writer: it writes no file. */
public class VRML_Writer extends Base_Writer {
    private final VRML_WriterParameters parameters = new VRML_WriterParameters();

    public VRML_WriterParameters Parameters() {
        return parameters;
    }
}
