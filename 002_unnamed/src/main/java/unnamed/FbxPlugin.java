package unnamed;

import cadex.FBX_Reader;

/** The FBX format, read by the CAD exchange library. */
public class FbxPlugin extends FormatPlugin {

    public FbxPlugin() {
        super("FBX", FBX_Reader.class, "fbx");
    }
}
