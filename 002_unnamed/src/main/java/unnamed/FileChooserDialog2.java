/*
 * Extends the Swing file chooser so that each dialog opened through it sets a ConfigTable flag to
 * false while the dialog is shown and back to true afterwards. It also gives the dialog window a
 * logo or custom icon, and borrows the system look and feel only while building its UI. The static
 * helpers create a fresh chooser and seed its directory, preselected name and filters; runDialog
 * then shows it and turns the chosen file into a Path, adding the active filter's first extension
 * when asked. A static default directory is shared by all instances and is used by the no-argument
 * constructor.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javafx.stage.FileChooser;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class FileChooserDialog2 extends JFileChooser implements FilterSorter {
    private JDialog dialog;
    private Image dialogIcon;
    /**
     * Shared by every instance; the static initializer sets it to null, so until
     * setDefaultDirectory is called the no-argument constructor passes null to
     * setCurrentDirectory.
     */
    private static File defaultDirectory;
    /**
     * Filled once by the static initializer; index 0 names the fallback filter in runDialog and
     * index 1 is the UIManager colour key read in updateUI.
     */
    private static final String[] strings;

    public static void setDefaultDirectory(File defaultDirectory) {
        FileChooserDialog2.defaultDirectory = defaultDirectory;
    }

    public File getDefaultDirectory() {
        return defaultDirectory;
    }

    public FileChooserDialog2(File defaultDirectory) {
        this.setCurrentDirectory(defaultDirectory);
        this.addComponentListener(new CursorResetOnShowListener(this));
    }

    public FileChooserDialog2() {
        this(defaultDirectory);
    }

    public void restoreDirectory() {
        // Moves back only when a default was set and still exists on disk, so a deleted folder
        // leaves the current directory unchanged.
        if (defaultDirectory != null) {
            if (defaultDirectory.exists()) {
                this.setCurrentDirectory(defaultDirectory);
            }
        }
    }

    @Override
    protected JDialog createDialog(Component dialogParent) throws HeadlessException {
        JDialog dialog = super.createDialog(dialogParent);
        // An icon set through setDialogIcon takes precedence over the logo resource; the dialog is
        // kept so a later setDialogIcon can change the open window's icon.
        Image logoImg   = dialogIcon != null ? dialogIcon : Toolkit.getDefaultToolkit().getImage(ResourceLocator.getLogoUrl());
        dialog.setIconImage(logoImg);
        return this.dialog = dialog;
    }

    @Override
    public int showOpenDialog(Component parent) {
        // The flag is false only while the modal dialog runs; showDialog and showSaveDialog follow
        // the same pattern.
        ConfigTable.setDeprecatedFlag(false);
        int result = super.showOpenDialog(parent);
        ConfigTable.setDeprecatedFlag(true);
        return result;
    }


    @Override
    public void approveSelection() {
        super.approveSelection();
        if (this.getSelectedFile() == null) {
            return;
        }
    }

    @Override
    public void setFileSelectionMode(int fileSelectionMode) {
        super.setFileSelectionMode(fileSelectionMode);
        if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
            this.addChoosableFileFilter(new DirectoryFileFilter());
        }
    }

    @Override
    public int showDialog(Component parent, String approveButtonText) {
        ConfigTable.setDeprecatedFlag(false);
        int i = super.showDialog(parent, approveButtonText);
        ConfigTable.setDeprecatedFlag(true);
        return i;
    }

    @Override
    public int showSaveDialog(Component parent) {
        ConfigTable.setDeprecatedFlag(false);
        int i = super.showSaveDialog(parent);
        ConfigTable.setDeprecatedFlag(true);
        return i;
    }

    public void setDialogIcon(String iconUrl) {
        // The name is resolved through ResourceLocator and stored for dialogs created later; if a
        // dialog already exists, its icon changes at once.
        Image logoImg = Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveResource(iconUrl));
        dialogIcon = logoImg;
        if (dialog != null) {
            dialog.setIconImage(logoImg);
        }
    }

    @Override
    public void updateUI() {
        // The system look and feel is installed just for super.updateUI, then the previous one is
        // put back. If switching fails, old becomes null, so neither the background step nor the
        // restore runs.
        LookAndFeel old = UIManager.getLookAndFeel();
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable ex) {
            old = null;
        }

        super.updateUI();

        if (old != null) {
            // Read while the system look and feel is still installed, so the colour comes from its
            // defaults.
            this.setBackground(UIManager.getColor(strings[1]));

            this.setOpaque(true);
            try {
                UIManager.setLookAndFeel(old);
            } catch (UnsupportedLookAndFeelException ignored) {
                Log.logger.debug(Log.format(ignored));
            }
        }
    }

    public File resolveSelectedFile(ExtensionKey key, boolean appendDefaultExtension) {
        return key.resolve(this.getSelectedFile(), appendDefaultExtension);
    }

    public static Path chooseFile(String title, Path directory, Component parent) {
        // Passes false for appendDefaultExtension and no filters, so runDialog returns the
        // selected path made absolute, or null when the dialog is not approved.
        return showFileChooser(title, directory, null, parent, JFileChooser.DIRECTORIES_ONLY, null, false);
    }

    public static Path showFileChooser(String title, Path directory, String quickSelection, Component parent, int fileSelectionMode, List<ExtensionFileFilter> fileFilters, boolean appendDefaultExtension) {
        FileChooserDialog2 fileChooser = new FileChooserDialog2();

        if (directory != null) {
            fileChooser.setCurrentDirectory(directory.toFile());
        }
        if (!CheckUtils.isEmpty(quickSelection)) {
            // The last filter's first extension is used because runDialog calls setFileFilter for
            // each filter in order, leaving the last one active; the two strings are joined with
            // nothing inserted between them.
            if (appendDefaultExtension && !CheckUtils.isEmptyCollection(fileFilters)) {
                quickSelection = quickSelection + "" + fileFilters.get(fileFilters.size() - 1).getExtensions()[0];
            }
            fileChooser.setSelectedFile(new File(quickSelection));
        }

        fileChooser.setDialogTitle(title);
        // The title is also passed on as the approve button text.
        return fileChooser.runDialog(title, parent, fileSelectionMode, fileFilters, appendDefaultExtension);
    }

    public Path runDialog(String title, Component parent, int fileSelectionMode, List<ExtensionFileFilter> fileFilters, boolean appendDefaultExtension) {
        // Multi-selection is off so getSelectedFile holds the single result.
        this.setMultiSelectionEnabled(false);
        this.setFileSelectionMode(fileSelectionMode);
        // The accept-all filter is offered only when no filter list is given.
        this.setAcceptAllFileFilterUsed(fileFilters == null);
        if (fileFilters != null) {
            // Each setFileFilter call makes that filter current, so after the loop the last filter
            // in the list is selected.
            for (ExtensionFileFilter fileFilter : fileFilters) {
                this.setFileFilter(fileFilter);
            }
        }
        int result = this.showDialog(parent, title);
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File selectedFile = this.getSelectedFile();
        ExtensionFileFilter fileFilter = null;
        if (this.getFileFilter() instanceof ExtensionFileFilter) {
            fileFilter = (ExtensionFileFilter) this.getFileFilter();
        } else {
            fileFilter = new ExtensionFileFilter(strings[0], ExtensionKey.DEFAULT);
            appendDefaultExtension = false;
        }
        Path path = selectedFile.toPath();
        // For example, with appending on and a selected file that has none of the filter's
        // extensions, the path and the filter's first extension go to FileUtils2.withExtension; a
        // file that already has one of them is returned as its absolute path.
        Path result2 = appendDefaultExtension && FileUtils2.hasExtension(path, fileFilter.getExtensions()) == false ?
                FileUtils2.withExtension(path, fileFilter.getExtensions()[0], true) :
                path.toAbsolutePath();
        return result2;
    }

    @Override
    @NonNull
    public FileSelection openFile(ChooserMode mode, File start_dir, String drawabledFilePath, List<FileChooser.ExtensionFilter> fileFilters, LocalizedMessage title) {
        // Always throws UnsupportedException, so this chooser cannot serve FilterSorter's
        // openFile.
        throw new UnsupportedException();
    }

    // decodes the packed string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The numeric value of this char is the first chunk's length; after each chunk, the char
        // that follows gives the next chunk's length, and the loop stops once offset reaches
        // packedLength.
        char chunkLength = '\t';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                // Each char is XORed with 101 combined with a key chosen by position modulo 7, so
                // the key pattern repeats every seven characters within a chunk; position 8 falls
                // in case 1 and uses 101 ^ 88.
                switch (pos % 7) {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 88;
                        break;
                    case 2:
                        key = 5;
                        break;
                    case 3:
                        key = 44;
                        break;
                    case 4:
                        key = 14;
                        break;
                    case 5:
                        key = 61;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (101 ^ key));
                pos++;
            } while (pos < chars.length);
            // Interning makes each entry share the instance of any equal string constant.
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
        defaultDirectory = null;
    }

    /**
     * Lets the user choose a folder, starting at {@code initial} (the default folder when null).
     *
     * @return the chosen folder, or null when the user cancels
     */
    public static Path chooseDirectory(String title, Path initial, Component parent) {
        FileChooserDialog2 chooser = new FileChooserDialog2(initial != null ? initial.toFile() : defaultDirectory);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        // A null selection after approval is also treated as a cancel.
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return null;
        }
        return chooser.getSelectedFile().toPath();
    }
}
