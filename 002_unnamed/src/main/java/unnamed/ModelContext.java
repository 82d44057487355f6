package unnamed;

import java.nio.file.Path;

/**
 * The record that goes with a model read or converted for a file: where it comes from (file, source path and
 * resource name), its element type and material, its format, and the raw bytes it was read from.
 */
public class ModelContext {

    /**
     * path, type and material are fixed at construction. The remaining public fields are filled in
     * later by whoever builds the record.
     */
    public final Path path;
    public final ElementType3 type;
    public final Material3 material;

    public String label;
    public byte[] data;
    public String systemName;
    public String defaultName;
    public boolean withTextures;
    public String format;
    public String sourcePath;
    public String resourceName;
    public boolean converted;

    public ModelContext(Path path, ElementType3 type, Material3 material) {
        this.path = path;
        this.type = type;
        this.material = material;
    }
}
