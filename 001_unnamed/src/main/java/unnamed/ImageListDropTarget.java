/*
 * Accepts a drop as a copy, reads the dropped file list, and adds each file that the dialog's
 * image filter accepts to the owner's image source. After each addition it refreshes the owner's
 * list. Any failure while reading or adding is caught and logged at debug level.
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

/**
 * Drop target that adds dropped files accepted by the dialog's filter.
 */
class ImageListDropTarget extends DropTarget {
    final ImageListDialog owner;

    ImageListDropTarget(ImageListDialog dialog) throws HeadlessException {
        owner = dialog;
    }

    @Override
    public synchronized void drop(DropTargetDropEvent e) {
        int flag = RuntimeFlags.flag();
        try {
            e.acceptDrop(DnDConstants.ACTION_COPY);
            List<File> droppedFiles = (List<File>)
                    e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            Iterator<File> iterator = droppedFiles.iterator();
            // the runtime flag decides whether the first pass checks for a next element
            boolean checkNext = flag == 0;
            // The loop alternates between a hasNext check and taking one file, and it leaves only
            // when a check finds no more files.
            while (true) {
                if (checkNext) {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    checkNext = false;
                } else {
                    File file = iterator.next();
                    if (ImageListDialog.imageFilter.accept(file)) {
                        owner.imageSource.addImage(file.toPath(), false, true);
                        // Passes the index of the last image now held by the source; this runs
                        // once per accepted file.
                        owner.refreshList(owner.imageSource.getImages().size() - 1);
                    }
                    checkNext = true;
                }
            }
        } catch (Exception ex) {
            // The drop has already been accepted, so on failure nothing is rejected and only a
            // debug line remains.
            Log.Logs.debug(Log.describe(ex));
        }
    }
}
