package unnamed;

import java.nio.file.Path;

/**
 * A document that can be written to a file of one of the CAD exchange formats ({@link FileType}): the material
 * whose folder exports start in, the base name export files are named after, and the export itself.
 */
public interface ExportableDocument {

    /** The material whose folder exports of the document start in; null for none. */
    Material3 getMaterial();

    /** The name export files of the document are named after (a date and the material's name may be added). */
    String getBaseName();

    /** Writes the document to the file in the format; the steps and problems go to the log. True when written. */
    boolean export(FileType type, Path file, ActionResult log);
}
