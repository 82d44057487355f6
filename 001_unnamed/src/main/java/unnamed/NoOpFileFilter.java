/*
 * A FilterItem placeholder that accepts and matches no entry, has a null label, turns no document
 * into a node and reports kind NONE. Its title, string form and single extension filter come from
 * a five-entry strings table, built once by the static initializer. describeFile writes one fixed
 * pair of table entries into the store and returns false.
 */
package unnamed;

import java.io.File;

import geometry.Matrix4dExt;

public final class NoOpFileFilter implements FilterItem {
    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public LocalizedString getPanel() {
        return DEFAULT_PANEL;
    }

    @Override
    public FileExtension[] getExtensionFilters() {
        // The same static array is returned on every call, so an element a caller replaces is seen
        // by all instances.
        return extensionFilters;
    }

    @Override
    public String getTitle() {
        return strings[2];
    }

    @Override
    public FilterKind getKind() {
        return FilterKind.NONE;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public String toString() {
        return strings[1];
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean acceptsEntry(final FileExtension entry) {
        return false;
    }

    @Override
    public boolean matchesEntry(final FileExtension entry) {
        return false;
    }

    @Override
    public FileNode toNode(final FileDocument document) {
        return null;
    }

    @Override
    public boolean describeFile(final File file, final ActiveModel model, final StringListStore store, final Matrix4dExt matrix) {
        final String[] strings = NoOpFileFilter.strings;
        store.addEntry(strings[4], strings[3]);
        return false;
    }

    private static final String[] strings;
    /**
     * Holds one FileExtension built from entry 0, assigned only after the table is decoded.
     */
    protected static final FileExtension[] extensionFilters;

    // Decodes the string table: each part is XORed with the block key and a 7-step mask.
    static {
        // Same length-prefixed scheme as AesCipher's table, with its own masks. The first block
        // starts with part length 9 and key 66; the second starts with length 44 (',') and key
        // 106.
        String[] decoded = new String[5];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\t';
        int position = -1;
        int key = 66;
        boolean lastSource = false;
        while (true) {
            position++;
            char[] chars = source.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < sourceLength) {
                partLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            // the remaining strings come from a second block with its own key
            source = "";
            sourceLength = "".length();
            partLength = ',';
            position = -1;
            key = 106;
            lastSource = true;
        }

        strings = decoded;
        // Must follow strings = decoded, since it reads entry 0 of the finished table.
        extensionFilters = new FileExtension[]{new FileExtension(strings[0])};
    }
}
