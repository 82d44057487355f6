/*
 * Loads a catalog from a path. The constructor fills the supplier holders and item selections from
 * the archive returned by ensureArchive, or logs an error and keeps both lists empty when there is
 * none. The getters return copies, so callers cannot change the stored lists, and reset only
 * unloads.
 */
package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class SheetCatalog extends SurveyProfile implements ItemSource {
    private List<SupplierHolder> primaryItems;
    private List<ItemSelection> secondaryItems;

    protected SheetCatalog(Path fi) {
        super(fi);
        primaryItems = new ArrayList<>();
        secondaryItems = new ArrayList<>();
        // The lists are created before this check, so a missing archive leaves them empty rather
        // than null.
        ArchiveFile archive = ensureArchive();
        if (archive == null) {
            Log.LOGGER.error(loadError);
            return;
        }
        primaryItems.addAll(archive.getSuppliers());
        secondaryItems.addAll(archive.getSelections());
    }

    @Override
    public boolean equals(Object obj) {
        // Objects of other classes are rejected before the superclass comparison runs.
        if (!(obj instanceof SheetCatalog))
            return false;
        return super.equals(obj);
    }

    @Override
    public List<SupplierHolder> getSupplierHolders() {
        return new ArrayList<>(primaryItems);
    }

    @Override
    public List<ItemSelection> getItemSelections() {
        return new ArrayList<>(secondaryItems);
    }

    /**
     * Checks only whether an archive can be located for the file, without building a catalog.
     */
    public static boolean isLoadable(Path f) {
        return ArchiveFile.locate(f.toFile(), true)!=null;
    }

    @Override
    public void reset() {
        unload();
    }

    private static final String loadError;
    static {
        // the message is stored xor-masked
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0: mask = 107; break;
                case 1: mask = 90; break;
                case 2: mask = 105; break;
                case 3: mask = 68; break;
                case 4: mask = 18; break;
                case 5: mask = 5; break;
                default: mask = 20; break;
            }
            // Each character is XORed with 5 combined with a mask that repeats every seven
            // characters; for example, the first uses 5 ^ 107 = 110.
            chars[index] = (char) (chars[index] ^ (5 ^ mask));
            index++;
        } while (index < chars.length);
        loadError = new String(chars).intern();
    }
}
