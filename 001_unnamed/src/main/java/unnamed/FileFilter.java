package unnamed;

import java.io.File;

/**
 * A file format a document can be read in: it tells whether it accepts a file.
 */
public interface FileFilter {

    /**
     * Callers learn only yes or no; no reason is given for a refusal.
     */
    boolean accepts(File file);
}
