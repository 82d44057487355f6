/*
 * Describes a file importer: load reads a file into an active model and string store under a
 * transform, and the accept methods choose which files it handles, with acceptFile and acceptName
 * both ending in acceptSelection.
 */
package unnamed;

import java.io.File;
import java.util.List;

import geometry.Matrix4;
import javafx.stage.FileChooser.ExtensionFilter;

public interface FileImporter2 {
    default boolean acceptsEntry(BackupJob job) {
        return false;
    }

    boolean load(File file, ActiveModel model, StringListStore store, Matrix4 transform);

    boolean isReady();

    boolean acceptSelection(FileExtension info);

    default boolean acceptName(String name) {
        return this.acceptSelection(new FileExtension(name));
    }

    default boolean acceptFile(File f) {
        return this.acceptName(f.getName());
    }

    ExtensionFileFilter choose(List<ExtensionFileFilter> filters, List<FileExtension> infos);

    ExtensionFilter chooseFilter(List<ExtensionFilter> filters, List<String> names);
}
