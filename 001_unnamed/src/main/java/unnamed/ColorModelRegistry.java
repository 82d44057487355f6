package unnamed;

import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * What a scan database may keep: its folder, and next to its point data the colour models of the scans (image files
 * in a format that an image reader of the platform reads).
 */
public final class ColorModelRegistry {

    private ColorModelRegistry() {
    }

    /** Whether colour models can be read here: the platform has at least one image reader. */
    public static boolean isAvailable() {
        // The platform is asked on every call, so readers registered later are counted.
        return ImageIO.getReaderFileSuffixes().length > 0;
    }

    /** Whether the file is a colour model: its extension is one an image reader of the platform reads. */
    public static boolean isColorModel(File file) {
        if (file == null) {
            return false;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot, or with a trailing dot as in "scan.", has no extension.
        if (dot < 0 || dot == name.length() - 1) {
            return false;
        }
        // Locale.ROOT keeps the lower-casing the same whatever the default locale.
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String suffix : ImageIO.getReaderFileSuffixes()) {
            if (suffix.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the folder can hold a scan database: it is not a plain file, and the nearest of it and its parents that
     * exists is a folder.
     */
    public static boolean isValid(File folder) {
        if (folder == null || folder.isFile()) {
            return false;
        }
        // Made absolute, so a relative path still has parents to climb.
        File existing = folder.getAbsoluteFile();
        // Climbs to the nearest existing ancestor: for a/new/db where only a exists, a decides.
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        return existing != null && existing.isDirectory();
    }
}
