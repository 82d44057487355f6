/*
 * Caches a ClBufferPair built from a TileNode in the shared openClCache, keyed by the node's
 * request. load builds the pair from the node, getMemorySize reports its byteSize or 0 before
 * loading, and dispose releases the pair before the base class disposes. Availability is decided
 * by whether the node's cache file exists on disk.
 */
package app.core;

import annotations.NonNull;
import unnamed.TileNode;

public class FileSource extends Config<ClBufferPair> {
    @NonNull private final TileNode file;
    /**
     * The one-argument constructor fixes the value class; the two-argument one hands it and
     * openClCache to Config.
     */
    protected FileSource(TileNode file) { this(ClBufferPair.class, file); }
    protected FileSource(Class<ClBufferPair> c, TileNode file) { super(c, AbstractCache.openClCache); this.file = file; }
    protected static FileSource create(TileNode file) { return new FileSource(file); }
    @Override protected ClBufferPair load() { return new ClBufferPair(file); }
    /**
     * Two sources are equivalent only when both are FileSource over equal nodes.
     */
    @Override protected <G> boolean isEquivalent(Config<G> n) { return n instanceof FileSource && file.equals(((FileSource)n).file); }
    @Override public long getMemorySize(boolean active) { return getValue() == null ? 0 : getValue().byteSize(active); }
    @Override public String toString() { return labels[0] + super.toString() + labels[1] + file.toRequest().toString(); }
    /**
     * The flag is ignored; the file is checked on disk on every call, so deleting it makes the
     * source unavailable at once.
     */
    @Override public boolean isAvailable(boolean value) { return file.getCacheFile().toFile().exists(); }
    /**
     * Bound is FILE for every instance.
     */
    public Bound getBound() { return Bound.FILE; }
    @Override public DockTitle getKey() { return file.toRequest(); }
    /**
     * The null check skips release for a source that was never loaded; the pair is released before
     * the base disposal runs.
     */
    @Override void dispose() { var data = getValue(); if (data != null) data.release(); super.dispose(); }
    /**
     * Two labels, placed before the base toString and before the request text.
     */
    private static final String[] labels;

    // Decodes the obfuscated labels from a packed string, each part prefixed by its length
    static {
        String[] strings = new String[2];
        int count = 0;
        var packed = "";
        int packedLength = packed.length();
        char partLength = '\u0011';
        int offset = -1;

        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            boolean checkLength = chars.length > 1;
            while (true) {
                if (checkLength && chars.length <= index) {
                    break;
                }
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 120;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (80 ^ mask));
                index++;
                checkLength = true;
            }
            strings[count++] = new String(chars).intern();
            // The char right after a part is the next part's length; the loop ends once the offset
            // passes the end.
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            labels = strings;
            break;
        }
    }
}
