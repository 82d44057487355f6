package unnamed;

import annotations.Nullable2;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.poi.ss.formula.eval.NotImplementedException;

public abstract class AbstractSettingsStore implements Named {
    public static void setBaseDirectory(String dir) {
        baseDirectory = dir;
    }

    public static String getBaseDirectory() {
        return baseDirectory;
    }

    public String getName() {
        return name;
    }

    public abstract Material3 getBaseMaterial();

    @Deprecated
    public Material3 baseMaterial() {
        return getBaseMaterial();
    }

    public abstract void refresh();

    @Deprecated
    public abstract BaseTask getContextLegacy();

    public abstract void buildElements(List<Binding2> resultNotFound, List<Binding2> edgeColor, List<Item>
                                           colors, boolean right, int shaderGroup, Function<? super Item,
        Item> worldMat, int format);

    public abstract Item computeElement(
        Point3dExt anchor,
        Vector3dExt dir,
        double uHeights,
        double vHeights,
        float distTol,
        boolean attributes,
        int kind,
        int paramRange,
        Element2 unused,
        boolean vWidths,
        List<Binding2> options,
        Options uIsos,
        List<Binding2> direction,
        Predicate<Item> filter);

    /**
     * Writes this store's entries into the index file under the given directory.
     *
     * @param resultNotFound
     *     directory of the index file.
     * @return false if the directory or the index file could not be created.
     * @throws IOException
     *     if an I/O error occurs.
     */
    public boolean save(Path resultNotFound) throws IOException {
        return writeIndex(resultNotFound, entries);
    }

    /**
     * Writes the entries, sorted by key, one "key separator id" line each, into the index file
     * under the given directory. The directory and the file are created when missing.
     *
     * @param resultNotFound
     *     directory of the index file.
     * @param edgeColor
     *     entries to write.
     * @return false if the directory or the index file could not be created.
     * @throws IOException
     *     if an I/O error occurs.
     */
    public static boolean writeIndex(Path resultNotFound, Map<String, ColoredToggle> edgeColor) throws IOException {
        String baseDirectory = getBaseDirectory();
        File dir = resultNotFound.toFile();

        if (!dir.exists() || !dir.isDirectory()) {
            if (!dir.mkdirs())
                return false;
        }

        File indexFile = resultNotFound.resolve(AbstractSettingsStore.decodedStrings[2]).toFile();

        if (!indexFile.exists()) {
            if (!indexFile.createNewFile())
                return false;
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(indexFile))) {
            List<String> keys = new ArrayList<>(edgeColor.keySet());
            Collections.sort(keys);

            for (String key : keys) {
                ColoredToggle info = edgeColor.get(key);
                writer.write(key + AbstractSettingsStore.decodedStrings[3] + info.id + "\n");
            }
        }

        return true;
    }

    protected ColoredToggle lookupEntry(String key) {
        return entries.get(key);
    }

    /**
     * Returns the id stored for the key, or -1 if there is none.
     */
    public int getIndexOf(String key) {
        return entries.getOrDefault(key, new ColoredToggle(-1, "")).id;
    }

    public abstract String getDescription();

    public abstract boolean isVisible();

    /**
     * Not implemented; always throws.
     *
     * @param edgeColor
     *     listener.
     * @return never returns normally.
     */
    public boolean addProgressListener(@Nullable2 Consumer<Float> edgeColor) {
        throw new NotImplementedException(decodedStrings[11]);
    }

    protected static final String[] outputNames;

    public static final int KIND_ONE = 1,

        KIND_TWO = 2,

        KIND_THREE = 3;

    protected String name = AbstractSettingsStore.decodedStrings[4];

    public static final int FLAG_FIRST = 1,

        FLAG_SECOND = 2;

    protected Map<String, ColoredToggle> entries = new HashMap<String, ColoredToggle>();

    private static String baseDirectory;

    public static final String DEFAULT_TITLE;

    public static SpatialIndexType spatialIndexType = SpatialIndexType.SPATIALINDEX;

    private static final String[] decodedStrings;

    static {
        setBaseDirectory("");
        String[] strings = new String[12];
        int count = decodeInto(strings, 0, "", 4, 88);
        decodeInto(strings, count, "", 3, 65);
        decodedStrings = strings;
        DEFAULT_TITLE = decodedStrings[1];
        outputNames = new String[] {
            decodedStrings[5], decodedStrings[8], decodedStrings[10],
            decodedStrings[7], decodedStrings[0], decodedStrings[6],
            decodedStrings[9]
        };
    }

    /**
     * Decodes the entries of a packed string into {@code out} starting at {@code pos}.
     * The first entry has the given length, every later one is prefixed by a length char.
     *
     * @return the position after the last decoded entry.
     */
    private static int decodeInto(String[] out, int pos, String packed, int firstLength, int key) {
        int[] table = {37, 93, 115, 17, 94, 68, 119};
        int start = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(start, start + length).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ table[k % 7]));
            } while (++k < chars.length);
            out[pos++] = new String(chars).intern();
            start += length;
            if (start >= packed.length()) {
                return pos;
            }
            length = packed.charAt(start);
            start++;
        }
    }
}
