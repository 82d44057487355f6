package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Makes the entities of a scene back from what they wrote: a new entity of the kind its type code names, in the
 * document given, that then reads its own data. Kinds are registered by type code.
 */
public final class NodeCodec {

    /**
     * Concurrent map, so register may run while files are read on other threads.
     */
    private static final Map<Integer, Supplier<? extends Entity2>> KINDS = new ConcurrentHashMap<>();

    static {
        // Code 0 is the plain Entity2. Registering an existing code replaces its supplier.
        register(0, () -> new Entity2());
        // Two shape classes sharing a code would leave only the last one registered.
        register(ChildGroup.TYPE_ID, () -> new ChildGroup());
        register(TexturedQuadShape.KIND_ID, () -> new TexturedQuadShape());
        register(TorusShape.TYPE_ID, () -> new TorusShape());
        register(Spheroid.TYPE_ID, () -> new Spheroid());
        register(CapsuleShape2.TYPE_ID2, () -> new CapsuleShape2());
        register(AxisGizmo2.KIND, () -> new AxisGizmo2());
        register(Prism.TYPE_ID_PRISM, () -> new Prism());
    }

    private NodeCodec() {
    }

    /** Registers the kind of entity that files name by the type code. */
    public static void register(int typeId, Supplier<? extends Entity2> kind) {
        KINDS.put(typeId, kind);
    }

    public static boolean isRegistered(int typeId) {
        return KINDS.containsKey(typeId);
    }

    /** A new entity of the kind the type code names, in the document; null for a code not registered. */
    public static Entity2 newEntity(int typeId, Geometry2 container) {
        Supplier<? extends Entity2> kind = KINDS.get(typeId);
        if (kind == null) {
            return null;
        }
        Entity2 entity = kind.get();
        // Each new entity is bound to the default context and to the container before it reads any
        // data.
        entity.init(AppContext3.getDefault(), container);
        return entity;
    }

    /**
     * Makes an entity from the lines written by {@link Entity2#toLines()}: the type line names its kind, the
     * entity reads the other lines itself.
     *
     * @return the entity, or null when no line names a registered kind
     */
    public static Entity2 decode(List<String> lines, Geometry2 container) {
        for (String line : lines) {
            // Limit 2 splits at the first separator only, so a value containing it stays whole.
            // The separator is used as a regular expression.
            String[] part = line.split(Entity2.LINE_SEPARATOR, 2);
            if (part.length == 2 && part[0].equals("type")) {
                // A non-numeric code becomes -1, which gives null unless -1 is registered.
                Entity2 entity = newEntity(parseCode(part[1]), container);
                if (entity != null) {
                    // The entity reads all the lines, the type line included, then its bounds are
                    // recomputed.
                    entity.loadFromLines(lines, null);
                    entity.updateBounds();
                }
                // Returns at the first type line even when its kind is unknown; later type lines
                // aren't tried.
                return entity;
            }
        }
        return null;
    }

    /**
     * Reads an entity written by {@link Entity2#write(ExportSettings)}: its type code, then its data (the file it
     * comes from is named by fileName, else by alternateFileName).
     *
     * @return the entity, or null when its data can't be read
     * @throws IOException when the stream fails or names a kind that is not registered
     */
    public static Entity2 read(DataInputStream in, Geometry2 container, String directoryName, String fileName,
            String alternateFileName) throws IOException {
        int typeId = in.readInt();
        // Unlike decode, an unknown code throws here instead of returning null.
        Entity2 entity = newEntity(typeId, container);
        if (entity == null) {
            throw new IOException("Unknown entity type " + typeId);
        }
        // A readFrom result of false gives null rather than an exception.
        return entity.readFrom(in, directoryName, fileName != null ? fileName : alternateFileName) ? entity : null;
    }

    /**
     * Reads an entity of an archive: its type code, the id of the file node record it belongs to, its number in that
     * node, then its data (see {@link Entity2#readFrom}); the file it comes from is named by fileName, else by the
     * archive's path.
     *
     * @return the entity, or null when its data can't be read
     * @throws IOException when the stream fails or names a kind that is not registered
     */
    public static Entity2 readEntry(DataInputStream in, Geometry2 container, String directoryName, String fileName,
            java.nio.file.Path archivePath) throws IOException {
        int typeId = in.readInt();
        Entity2 entity = newEntity(typeId, container);
        if (entity == null) {
            throw new IOException("Unknown entity type " + typeId);
        }
        // Fixed order: type, parent id, node number, then data; whatever writes the archive must
        // use the same order.
        entity.setParentId(in.readLong());
        entity.setNodeNumber(in.readLong());
        // fileName wins, then the archive path; with both null, null is passed.
        String source = fileName != null ? fileName : archivePath != null ? archivePath.toString() : null;
        return entity.readFrom(in, directoryName, source) ? entity : null;
    }

    private static int parseCode(String value) {
        try {
            // Surrounding spaces are allowed, e.g. " 12 " reads as 12.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }
}
