/*
 * Decides whether files match, with checks flowing from acceptsNode to acceptsFile to acceptsName
 * to acceptsEntry, so an implementer supplies acceptsEntry and the name-based checks follow.
 */
package unnamed;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser;

public interface FileMatcher {
    boolean isReadOnly();

    default boolean acceptsFile(File file) {
        return this.acceptsName(file.getName());
    }

    default boolean acceptsNode(FileDocument node) {
        return this.acceptsFile(node.getSourceFile());
    }

    boolean acceptsEntry(FileExtension entry);

    /**
     * Only the bare name is wrapped, so every default path ends in the same acceptsEntry check.
     */
    default boolean acceptsName(String fileName) {
        return this.acceptsEntry(new FileExtension(fileName));
    }

    void collectItems(List<ExtensionFileFilter> items, List<FileExtension> entries);

    void addExtensionFilters(List<FileChooser.ExtensionFilter> filters, List<String> extensions);

    FileNode toNode(FileDocument node);
}
