package unnamed;

import java.io.File;

/**
 * The listener interface for receiving dropped files.
 */
public interface FileDropListener2 {

	/**
	 * Files dropped.
	 *
	 * @param droppedFiles the dropped files
	 */
	void onFilesDropped(File[] droppedFiles);
}
