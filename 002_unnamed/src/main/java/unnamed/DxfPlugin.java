package unnamed;

import cadex.DXF_Reader;

/** The DXF format, read by the CAD exchange library. */
public class DxfPlugin extends FormatPlugin {

    public DxfPlugin() {
        // DXF files are handed to DXF_Reader.
        super("DXF", DXF_Reader.class, "dxf");
    }
}
