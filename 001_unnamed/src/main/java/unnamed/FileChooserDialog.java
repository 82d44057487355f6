package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.stage.FileChooser;

import javax.swing.JDialog;

public abstract class FileChooserDialog extends JDialog {

    private static final long serialVersionUID = -5460344758856904363L;

    /**
     * Context passed to this dialog on construction.
     */
    protected @NonNull AppContext3 appContext;

    /** Selected files that were chosen by the user. */
    protected @NonNull List<File> selectedFiles = new ArrayList<>();

    /**
     * Returns the selected files.
     */
    public @NonNull List<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Creates a new file chooser dialog that begins invisible by default.
     *
     * @param owner the owning window, or <code>null</code> if there is no
     *        owner
     * @param appContext the context, must not be <code>null</code>
     */
    protected FileChooserDialog(Window owner, AppContext3 appContext) {
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        this.appContext = Objects.requireNonNull(appContext);
    }

    /**
     * Returns an initial list of file extension filters to use in JavaFX.
     *
     * @return a list or <code>null</code>
     */
    public abstract @Nullable List<FileChooser.ExtensionFilter> getExtensionFilters();

    /**
     * Returns the mode of the file dialog.
     *
     * @return a file mode
     */
    public abstract @NonNull DialogMode getFileMode();

    /**
     * Returns the initial file that is selected by default.
     *
     * @return a file or <code>null</code> if no file is initially selected
     */
    public abstract @Nullable File getInitialFile();

    /**
     * Called to allow this dialog to accept the selected file.
     *
     * @param selectedFile a file that was selected from the dialog box
     * @return <code>true</code> if the file was successfully accepted
     */
    protected abstract boolean acceptFile(@Nullable File selectedFile);

    /**
     * Returns the initially selected extension filter in JavaFX.
     *
     * @return a filter or <code>null</code>
     */
    public abstract @Nullable FileChooser.ExtensionFilter getDefaultFilter();

    /**
     * Called to allow this dialog to accept the filter selected by the user.
     *
     * @param options the filter selected by the user.
     * @return <code>true</code> if the filter was successfully accepted
     */
    protected abstract boolean acceptFilter(@Nullable FileChooser.ExtensionFilter options);

    /**
     * Returns an optional text passed on to the file dialog; <code>null</code> by default.
     */
    protected LocalizedString getHelpAction() {
        return null;
    }

    /**
     * Returns <code>true</code> when the list of file extension filters should be passed to
     * {@link FileDialogProvider#sort} before the dialog is shown.
     *
     * @return <code>true</code> by default
     */
    protected boolean shouldSortFiles() {
        return true;
    }

    /**
     * Display this component as a file chooser dialog box.
     *
     * @return <code>true</code> if the user has selected a file
     */
    public boolean showDialog() {
        List<FileChooser.ExtensionFilter> extensionFilters = getExtensionFilters();
        if (shouldSortFiles()) {
            FileDialogProvider.sort(extensionFilters);
        }

        // Prompt the user to select a file depending upon the current file mode
        FileSelection selection = FileDialogs.showDialog(getFileMode(), getInitialFile(), "",
                extensionFilters, getDefaultFilter(), getHelpAction());
        if (selection != null && selection.hasFile()) {
            selectedFiles = selection.getFiles();
            acceptFile(FilePaths.normalize(getSelectedFiles().get(0)));
            acceptFilter(selection.getFilter());
            return true;
        }
        return false;
    }

    /**
     *
     * Returns the given file (or a default file if it does not exist) used by the application.
     *
     * @param file a file supplied by the user
     * @param appConfig the application configuration
     * @param pathContext the context used to resolve the paths
     * @return the given file (or a default file if it does not exist)
     */
    public static File resolveFile(@Nullable File file, @NonNull AppConfig appConfig,
            @NonNull Projector3 pathContext) {
        if (CollectionUtil.isNull(file)) {
            file = appConfig.describeDataPath(pathContext, false).toFile();
        }

        // Falls back to another path when the file does not exist
        if (!file.exists()) {
            file = appConfig.resolveSharedPath(pathContext).toFile();
        }
        return file;
    }
}
