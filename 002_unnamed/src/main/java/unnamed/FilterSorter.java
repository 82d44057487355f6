package unnamed;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser;

/**
 * Something that shows a file dialog and returns the selection.
 */
public interface FilterSorter {

    /**
     * Shows the dialog.
     * @param mode what the dialog is for
     * @param startDir the directory shown first
     * @param extensionClass the kind of files, for the remembered directory
     * @param fileFilters the extension filters offered
     * @param title the dialog's title
     * @return the selected files
     */
    FileSelection openFile(ChooserMode mode, File startDir, String extensionClass,
            List<FileChooser.ExtensionFilter> fileFilters, LocalizedMessage title);
}
