package unnamed;

import java.io.File;

/**
 * The listener interface for receiving the path of a dropped file. Only the
 * first dropped file is passed on, and only if it exists.
 */
public interface PathDropListener extends FileDropListener2 {

    @Override
    default void onFilesDropped(File[] droppedFiles) {
        if (droppedFiles.length < 1) {
            return;
        }
        File file = droppedFiles[0];
        if (!file.exists()) {
            return;
        }
        onPathDropped(file.getAbsolutePath());
    }

    /**
     * On path dropped.
     *
     * @param droppedPath the dropped path
     */
    void onPathDropped(String droppedPath);
}
