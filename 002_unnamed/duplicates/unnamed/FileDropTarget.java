/*
 * Accepts files dragged onto an image browser dialog and adds each one that passes the dialog's
 * image filter to its image set, refreshing the list after each. Any failure while reading the
 * drop, such as a transfer that is not a file list, is logged at debug level and the remaining
 * files are skipped.
 */
package unnamed;

import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("serial")
class FileDropTarget extends DropTarget {

	final ImageBrowserDialog handler;

	FileDropTarget(final ImageBrowserDialog dialog) throws HeadlessException {
		this.handler = dialog;
	}

	@Override
	public synchronized void drop(final DropTargetDropEvent event) {
		try {
			event.acceptDrop(DnDConstants.ACTION_COPY);
			List<?> list = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			Iterator<?> iterator = list.iterator();

			while (iterator.hasNext()) {
				File file = (File) iterator.next();
				if (ImageBrowserDialog.imageFilter.accept(file)) {
					handler.imageSet.addFile(file.toPath(), false, true);
					// Refreshes after each accepted file, passing the index of the last auxiliary
					// node.
					handler.refreshList(handler.imageSet.getAuxiliaryNodes().size() - 1);
				}
			}
		} catch (Exception e) {
			Log.logger.debug(Log.describe(e));
		}
	}
}
