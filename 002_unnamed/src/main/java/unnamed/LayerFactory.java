package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Makes the objects of a scene back from what they wrote: a new object of the kind its type code names, placed in
 * the layer (material) given, that then reads its own data. Kinds are registered by type code.
 */
public final class LayerFactory {

    /**
     * A concurrent map lets kinds be registered while other threads look them up.
     */
    private static final Map<Integer, Supplier<? extends Item5>> KINDS = new ConcurrentHashMap<>();

    static {
        register(PipeElbow.TYPE_CODE, () -> new PipeElbow());
        register(PartMesh.TYPE_CODE, () -> new PartMesh());
        register(TexturedQuad.CODE, () -> new TexturedQuad());
        register(Cylinder.TYPE_ID, () -> new Cylinder());
        register(PanelShape.TYPE_ID, () -> new PanelShape());
        register(ConeShape.TYPE_ID2, () -> new ConeShape());
        register(AxisIndicator.typeId, () -> new AxisIndicator());
        register(SceneLayer.TYPE_ID, () -> new SceneLayer());
    }

    private LayerFactory() {
    }

    /** Registers the kind of object that files name by the type code. */
    public static void register(int typeCode, Supplier<? extends Item5> kind) {
        // Replaces any kind already registered under the same code, including those of the static
        // block.
        KINDS.put(typeCode, kind);
    }

    public static boolean isRegistered(int typeCode) {
        return KINDS.containsKey(typeCode);
    }

    /** A new object of the kind the type code names, belonging to the layer; null for a code not registered. */
    public static Item5 newItem(int typeCode, Material3 layer) {
        Supplier<? extends Item5> kind = KINDS.get(typeCode);
        if (kind == null) {
            return null;
        }
        Item5 item = kind.get();
        // Each new object gets the application context and the layer before it reads or parses
        // anything.
        item.init(AppContext2.getInstance(), layer);
        return item;
    }

    /**
     * Reads an object written by {@link Item5#export(ExportOptions3)}: its type code, its layer id and number, then
     * its data.
     *
     * @return the object, or null when its kind is not registered or its data can't be read
     */
    public static Item5 create(DataInputStream in, Material3 layer, String folderName, String fileName, Path path)
            throws IOException {
        // The order must match what export writes: the type code as an int, then the layer id and
        // number as longs, then the data.
        int typeCode = in.readInt();
        Item5 item = newItem(typeCode, layer);
        if (item == null) {
            // An unknown code ends the read here, with the stream just past the type code.
            throw new IOException("Unknown object type " + typeCode);
        }
        item.setLayerId(in.readLong());
        item.setLayerNumber(in.readLong());
        // The object is returned only when read reports success.
        return item.read(in, folderName, fileName) ? item : null;
    }

    /**
     * Makes an object from the lines of a scene file: the first line whose value is a registered type code names its
     * kind, the other lines are its parameters (see {@link Item5#parse(List, Context2)}).
     *
     * @return the object, or null when no line names a registered kind
     */
    public static Item5 create(List<String> lines, Material3 layer) {
        // Works on a copy, so removing the type line leaves the caller's list unchanged.
        List<String> parameters = new ArrayList<>(lines);
        for (int i = 0; i < parameters.size(); i++) {
            // Splits at the first separator only, so a value that holds the separator stays whole;
            // lines without one are skipped.
            String[] token = parameters.get(i).split(CoordTransform.KEY_SEPARATOR, 2);
            Integer typeCode = token.length == 2 ? parseCode(token[1]) : null;
            if (typeCode != null && isRegistered(typeCode)) {
                // Only the type line is removed; the lines before and after it are handed to the
                // object as parameters.
                parameters.remove(i);
                Item5 item = newItem(typeCode, layer);
                // Without a current context the object parses with null.
                item.parse(parameters, Context2.current().orElse(null));
                return item;
            }
        }
        return null;
    }

    private static Integer parseCode(String value) {
        try {
            // Blanks around the value are allowed.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
