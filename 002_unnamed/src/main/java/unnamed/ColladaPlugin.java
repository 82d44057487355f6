package unnamed;

import cadex.Collada_Reader;

/** The Collada format, read by the CAD exchange library. */
public class ColladaPlugin extends FormatPlugin {

    public ColladaPlugin() {
        // dae is the usual file ending of Collada files.
        super("Collada", Collada_Reader.class, "dae");
    }
}
