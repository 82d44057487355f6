package unnamed;

/**
 * A mesh as a leaf of the workbench's item tree: it lies in a group and carries flags
 * ({@link #MOVABLE}: it may be moved into another group).
 */
public class MeshLeaf extends Item {

    /** Flag: the mesh may be moved into another group. */
    public static final byte MOVABLE = 4;

    /**
     * A new leaf starts out movable, with every other flag off.
     */
    private byte flags = MOVABLE;

    public MeshLeaf(Object source, String name) {
        super(source);
        setName(name);
    }

    public boolean hasFlag(byte flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(byte flag, boolean on) {
        // If flag holds several bits, all of them are set or cleared together.
        flags = (byte) (on ? flags | flag : flags & ~flag);
    }
}
