package unnamed;

import cadex.SLD_Reader;

/** The SolidWorks format, read by the CAD exchange library. */
public class SldPlugin extends FormatPlugin {

    public SldPlugin() {
        // Display name, reader class, then the file extensions, given without a leading dot.
        super("SolidWorks", SLD_Reader.class, "sldprt", "sldasm");
    }
}
