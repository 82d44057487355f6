package unnamed;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A file chooser that picks folders, starting in the given folder.
 */
public class FolderChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    public FolderChooser(File startFolder) {
        super(startFolder);
        // The default mode picks files only; this mode makes only folders selectable.
        setFileSelectionMode(DIRECTORIES_ONLY);
    }
}
