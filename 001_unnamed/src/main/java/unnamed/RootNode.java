/*
 * Root of a node tree that carries two optional absolute directories, a read-only flag and an
 * optional CacheOwner. The full constructor checks both directories through their setters and
 * throws IllegalArgumentException when either one is rejected. The copy constructor shares the
 * same File and owner references. getFile returns the first directory, getAbsoluteFile the second,
 * and hasFile reports the read-only flag. The static helpers look for a direct TOC or heavy-data
 * child of a container and create one under it when none exists.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.util.Objects;

public class RootNode
        extends AbstractNode {
    @Nullable2
    protected File directory;
    @Nullable2
    protected File cacheDirectory;
    /**
     * In this class only the copy constructor assigns it; hasFile returns it.
     */
    protected boolean readOnly;
    @Nullable2
    private CacheOwner owner;
    public static final int VERSION = 1297304577;

    public RootNode() {
        // Null directories pass validation, so the no-argument and two-argument forms cannot throw
        // because of them.
        this(null, null, null, 0L, 0L);
    }

    public RootNode(@Nullable2 File directory, @Nullable2 File cacheDirectory) {
        this(directory, cacheDirectory, null, 0L, 0L);
    }

    public RootNode(@NonNull RootNode n) {
        super(n);
        this.directory = n.directory;
        this.cacheDirectory = n.cacheDirectory;
        this.readOnly = n.readOnly;
        this.owner = n.owner;
    }

    public RootNode(
            @Nullable2 File directory,
            @Nullable2 File cacheDirectory,
            @Nullable2 CacheOwner owner,
            long startIndex,
            long endIndex) {
        super(
                startIndex,
                endIndex
        );
        // Validation runs after the superclass range is set; the exception message is a fixed text
        // followed by the rejected value.
        if (!this.setDirectory(directory)) {
            throw new IllegalArgumentException(messages7[1] + directory);
        }
        if (!this.setCacheDirectory(cacheDirectory)) {
            throw new IllegalArgumentException(messages7[0] + cacheDirectory);
        }
        this.owner = owner;
    }

    @Override
    public RootNode copy() {
        return new RootNode(this);
    }

    @Override
    @Nullable2
    public File getFile() {
        return this.directory;
    }

    @Override
    @Nullable2
    public File getAbsoluteFile() {
        return this.cacheDirectory;
    }

    public boolean hasLockedOwner() {
        // False when no owner is set; otherwise the owner's isReadOnly decides.
        return this.getOwner() != null && this.getOwner().isReadOnly();
    }

    public final boolean setDirectory(@Nullable2 File f) {
        // A non-null file is accepted only if it is absolute and ColorModelRegistry.isValid
        // agrees. Null is accepted and clears the field. On rejection the previous value stays.
        if (f != null && (!f.isAbsolute() || !ColorModelRegistry.isValid(f))) {
            return false;
        }
        this.directory = f;
        return true;
    }

    public final boolean setCacheDirectory(@Nullable2 File f) {
        if (f != null && (!f.isAbsolute() || !ColorModelRegistry.isValid(f))) {
            return false;
        }
        this.cacheDirectory = f;
        return true;
    }

    public final void setOwner(@Nullable2 CacheOwner owner) {
        this.owner = owner;
    }

    @Nullable2
    public CacheOwner getOwner() {
        return this.owner;
    }

    @Override
    @NonNull
    public NodeType2 getType() {
        return NodeType2.ROOT;
    }

    @Override
    public final String getTypeName() {
        return messages7[2];
    }

    @NonNull
    public static TocNode getOrCreateToc(@NonNull ContainerNode n) {
        // Only direct children are searched, so a TOC that exists deeper in the tree is not found,
        // and a new one is added here.
        ContainerNode t = n.findNode(NodeType2.TOC, SearchMode.CHILD_DIRECT);
        if (t == null) {
            // The new container is made with n as its first argument, holding a TocNode with the
            // range 0 to 0.
            t = new ContainerNode(n, new TocNode());
        }
        // The cast throws ClassCastException if the TOC child's content is not a TocNode; a null
        // content is logged as an error and then returned.
        TocNode tc = (TocNode) t.getContent();
        if (tc == null) {
            Logs.LOGGER.error(messages7[4]);
        }
        return tc;
    }

    @Override
    public boolean hasFile() {
        return this.readOnly;
    }

    @NonNull
    public static ContainerNode getOrCreateHeavyData(@NonNull ContainerNode n) {
        ContainerNode hd = n.findNode(NodeType2.ALLNODE_HEAVY_DATA, SearchMode.CHILD_DIRECT);
        if (hd == null) {
            hd = new ContainerNode(n, new HeavyDataNode());
        }
        // Unlike getOrCreateToc, this returns the container rather than its content, and a null
        // content is only logged.
        HeavyDataNode hdd = (HeavyDataNode) hd.getContent();
        if (hdd == null) {
            Logs.LOGGER.error(messages7[6]);
        }
        return hd;
    }

    @Override
    public String toString() {
        // Objects.toString prints "null" for a directory that is not set, so this never throws for
        // missing directories.
        return super.toString() + messages7[5] + Objects.toString(this.getFile()) + messages7[3] + Objects.toString(this.getAbsoluteFile());
    }

    public static int getVersion() {
        return 1297304577;
    }

    /**
     * Seven message slots: indexes 0 and 1 for the constructor errors, 2 for getTypeName, 3 and 5
     * for toString, 4 and 6 for the errors logged by the get-or-create helpers.
     */
    private static final String[] messages7;

    // decodes the two packed message tables once at class load
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 18;
        int key = 21;
        boolean secondPart = false;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
            } else if (!secondPart) {
                packed = "";
                packedLength = "".length();
                chunkLength = 5;
                offset = -1;
                key = 101;
                secondPart = true;
            } else {
                break;
            }
        }
        messages7 = decoded;
    }
}
