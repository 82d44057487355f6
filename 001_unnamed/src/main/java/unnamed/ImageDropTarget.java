/*
 * Accepts file-list drops on the scan import dialog and hands the first file to the dialog to
 * load; drops of any other kind are rejected.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/** Lets an image file be dropped on the scan import dialog: the first dropped file is loaded as the scan image. */
class ImageDropTarget extends DropTarget {

    final ScanImportDialog owner;

    ImageDropTarget(ScanImportDialog owner) {
        this.owner = owner;
    }

    @Override
    public synchronized void drop(DropTargetDropEvent event) {
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        // The drop has to be accepted before its transfer data can be read.
        event.acceptDrop(DnDConstants.ACTION_COPY);
        boolean loaded = false;
        try {
            List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            // Only the first file is used; any further files are ignored.
            if (!files.isEmpty() && files.get(0) instanceof File file) {
                loaded = owner.loadImageFile(file.toPath());
            }
        } catch (Exception e) {
            Log.logger.error(Log.stackTrace(e));
        }
        // Reports failure when the list was empty, the first entry was not a file, loading failed
        // or an exception was caught.
        event.dropComplete(loaded);
    }
}
