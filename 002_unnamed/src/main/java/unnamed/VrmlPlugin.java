package unnamed;

import cadex.VRML_Reader;

/** The VRML format, read by the CAD exchange library. */
public class VrmlPlugin extends FormatPlugin {

    public VrmlPlugin() {
        // Both extensions, wrl and vrml, go to the same reader class.
        super("VRML", VRML_Reader.class, "wrl", "vrml");
    }
}
