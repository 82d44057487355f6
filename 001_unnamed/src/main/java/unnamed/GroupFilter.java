/*
 * A FilterItem that groups others: it reports kind GROUP, allows children, is selectable and
 * visible, and matches no file directly. processFile loads a document's node and hands it to a
 * backup job.
 */
package unnamed;

import java.io.File;

public interface GroupFilter extends FilterItem {
    @Override
    default boolean isFileOnly() {
        return false;
    }

    @Override
    default FilterKind getKind() {
        return FilterKind.GROUP;
    }

    default boolean allowsChildren() {
        return true;
    }

    default boolean isChildAllowed() {
        return this.allowsChildren();
    }

    default boolean matchesFile(File file) {
        return false;
    }

    default boolean isSelectable() {
        return true;
    }

    default boolean isVisible() {
        return true;
    }

    /**
     * Returns false with no side effects when the node fails to load or the target isn't writable;
     * short-circuiting means targetFile is assigned only for a non-null node. Otherwise it returns
     * runBackup's result, with flagged mapped to keep-originals and tag copied only when non-null,
     * so the settings' default userAgent stays otherwise.
     */
    default boolean processFile(FileDocument fileNode, File resourceFile) throws ProcessingException {
        FileNode resourceNode = fileNode.loadFile();
        File targetFile;
        if (resourceNode != null && FileUtils2.isWritable(targetFile = resourceFile)) {
            BackupJob exportSettings = DocumentFactory.createSettings();
            exportSettings.targetFile = targetFile;
            exportSettings.source = resourceNode;
            exportSettings.setKeepOriginals(fileNode.flagged);
            if (fileNode.tag != null) {
                exportSettings.userAgent = fileNode.tag;
            }
            return exportSettings.runBackup();
        }
        return false;
    }
}
