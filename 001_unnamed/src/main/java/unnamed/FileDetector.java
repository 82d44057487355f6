package unnamed;

import java.io.File;

/**
 * Recognises the files of the detected group format (MSZ) on disk.
 */
public final class FileDetector {

    private FileDetector() {
    }

    /**
     * Whether the file is one the detector recognises: an existing, readable, non-empty file whose extension is
     * the MSZ group format's.
     */
    public static boolean matches(File file) {
        return file != null && file.isFile() && file.canRead() && file.length() > 0
                && FileFormat.MSZ.accepts(file);
    }
}
