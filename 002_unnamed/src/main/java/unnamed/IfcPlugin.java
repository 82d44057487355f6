package unnamed;

import cadex.IFC_Reader;

/** The IFC format, read by the CAD exchange library. */
public class IfcPlugin extends FormatPlugin {

    /**
     * Takes no arguments; every instance describes the same format.
     */
    public IfcPlugin() {
        super("IFC", IFC_Reader.class, "ifc");
    }
}
