package unnamed;

import cadex.Para_Reader;

/** The Parasolid format, read by the CAD exchange library. */
public class ParaPlugin extends FormatPlugin {

    public ParaPlugin() {
        // Files ending in x_t (text) or x_b (binary) are read with Para_Reader.
        super("Parasolid", Para_Reader.class, "x_t", "x_b");
    }
}
