package unnamed;

import java.io.File;
import java.text.Collator;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * Something that shows a file dialog and returns the selection.
 */
public interface FileDialogProvider {

    /**
     * Shows the dialog.
     * @param mode what the dialog is for
     * @param initialDirectory the directory shown first
     * @param extensionClass the kind of files, for the remembered directory
     * @param filters the extension filters offered
     * @param title the dialog's title
     * @return the selected files, none when cancelled
     */
    FileSelection openSelection(DialogMode mode, File initialDirectory, String extensionClass,
            List<ExtensionFilter> filters, LocalizedString title);

    /** sorts the filters by their description, in the order of the user's language */
    static void sort(List<ExtensionFilter> filters) {
        if (filters == null) {
            return;
        }
        Collator collator = Collator.getInstance();
        filters.sort((a, b) -> collator.compare(a.getDescription(), b.getDescription()));
    }
}
