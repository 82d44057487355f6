package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Lets files be dropped on a component: the dropped files are handed to a consumer. While files
 * are dragged over the component it can show a highlight border.
 */
public class DropHandler extends DropTargetAdapter {

    private final JComponent target;

    private final Border highlight;

    private final boolean multiple;

    private final Consumer<File[]> onDrop;

    private Border normal;

    public DropHandler(JComponent target, Consumer<File[]> onDrop) {
        this(target, null, true, onDrop);
    }

    /**
     * @param highlight border shown while files are dragged over the component, or null
     * @param multiple  whether several files may be dropped at once; otherwise only the first is taken
     */
    public DropHandler(JComponent target, Border highlight, boolean multiple, Consumer<File[]> onDrop) {
        this.target = target;
        this.highlight = highlight;
        this.multiple = multiple;
        this.onDrop = onDrop;
        // The drop target attaches itself to the component, and only copying is offered.
        new DropTarget(target, DnDConstants.ACTION_COPY, this, true);
    }

    @Override
    public void dragEnter(DropTargetDragEvent e) {
        if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            e.rejectDrag();
            return;
        }
        e.acceptDrag(DnDConstants.ACTION_COPY);
        if (highlight != null) {
            // The border is saved on every enter, so exit or drop restores the one the component
            // had.
            normal = target.getBorder();
            target.setBorder(highlight);
        }
    }

    @Override
    public void dragExit(DropTargetEvent e) {
        restoreBorder();
    }

    private void restoreBorder() {
        if (highlight != null) {
            target.setBorder(normal);
        }
    }

    @Override
    public void drop(DropTargetDropEvent e) {
        // Restoring comes first so a rejected or failed drop leaves no highlight.
        restoreBorder();
        Transferable t = e.getTransferable();
        if (!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            e.rejectDrop();
            return;
        }
        e.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            List<?> files = (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor);
            // Single mode takes at most the first file; an empty list gives an empty array, which
            // is still handed on.
            int n = multiple ? files.size() : Math.min(1, files.size());
            File[] dropped = new File[n];
            for (int i = 0; i < n; i++) {
                // The file list flavour holds File objects.
                dropped[i] = (File) files.get(i);
            }
            onDrop.accept(dropped);
            // The drop is reported complete only after the consumer has taken the files.
            e.dropComplete(true);
        } catch (UnsupportedFlavorException | IOException ex) {
            Log.logger.warn("cannot read dropped files: " + ex.getMessage());
            // A drop whose data could not be read is reported as incomplete.
            e.dropComplete(false);
        }
    }
}
