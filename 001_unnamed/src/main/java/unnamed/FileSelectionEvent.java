/*
 * An EventObject that carries an array of selected files together with the source of the
 * selection.
 */
package unnamed;

import java.io.File;
import java.util.EventObject;

public class FileSelectionEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private File[] file;

    public FileSelectionEvent(File[] file, Object source) {
        super(source);
        // The caller's array is kept as given, so later changes to it show through getFiles.
        this.file = file;
    }

    public File[] getFiles() {
        return this.file;
    }
}
