package unnamed;

import java.io.File;

/** A format documents are loaded from that also writes them: it exports a document to a file. */
public interface GroupEntry extends FileEntry {

    /** Writes the session's document to the file in this format; true when written. */
    boolean export(DocumentSession session, File file) throws Exception;
}
