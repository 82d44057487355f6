package unnamed;

import cadex.STL_Reader;

/** The STL format, read by the CAD exchange library. */
public class StlPlugin extends FormatPlugin {

    public StlPlugin() {
        // Only one name, stl, is given for this format.
        super("STL", STL_Reader.class, "stl");
    }
}
