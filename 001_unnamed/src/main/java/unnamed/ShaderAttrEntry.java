package unnamed;

/**
 * A uniform declared by a shader program: its name and type.
 */
public class ShaderAttrEntry {

    public final String name;
    public final ShaderAttrType type;

    /**
     * Both fields are final, so an entry never changes after construction.
     */
    public ShaderAttrEntry(String name, ShaderAttrType type) {
        this.name = name;
        this.type = type;
    }
}
