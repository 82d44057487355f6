/*
 * Marks a component while acceptable files are dragged over it and hands dropped files to a
 * callback. On enter, if the owner's isDragAcceptable check passes, it stores the component's
 * current border in the owner's shared border field, shows the drag border and accepts a copy. A
 * drop reads either a Java file list or, failing that, the first text flavor served as a Reader,
 * parsed by FileDropper.readFileList. Exit and every drop end by putting the stored border back.
 */
package unnamed;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * The drop listener of a FileDropper: marks the component with the drag border while acceptable files
 * hover over it, and hands dropped files (a file list, or a text list of file URIs) to the callback.
 */
class FileDropListener implements DropTargetListener {

	final FileDropper owner;
	final PrintStream printLn;
	final Component component;
	final Border dragBorder;
	final FileDropListener2 callback;

	FileDropListener(FileDropper owner, PrintStream printLn, Component component, Border dragBorder,
			FileDropListener2 callback) {
		this.owner = owner;
		this.printLn = printLn;
		this.component = component;
		this.dragBorder = dragBorder;
		this.callback = callback;
	}

	@Override
	public void dragEnter(DropTargetDragEvent event) {
		if (owner.isDragAcceptable(printLn, event)) {
			if (component instanceof JComponent jc) {
				// The old border lives on the owner and is read before setBorder replaces it, so
				// restoreBorder can put it back.
				owner.border = jc.getBorder();
				jc.setBorder(dragBorder);
			}
			event.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			event.rejectDrag();
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent event) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent event) {
		// Changing the drop action repeats the dragEnter test but leaves the border as it is.
		if (owner.isDragAcceptable(printLn, event)) {
			event.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			event.rejectDrag();
		}
	}

	@Override
	public void dragExit(DropTargetEvent event) {
		restoreBorder();
	}

	@Override
	public void drop(DropTargetDropEvent event) {
		try {
			Transferable transferable = event.getTransferable();
			if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				event.acceptDrop(DnDConstants.ACTION_COPY);
				// The file-list flavor yields a List; an element that is not a File makes toArray
				// throw, which ends in the catch below.
				List<?> list = (List<?>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
				File[] files = list.toArray(new File[0]);
				if (callback != null) {
					callback.onFilesDropped(files);
				}
				event.dropComplete(true);
			} else {
				DataFlavor readerFlavor = null;
				// Without a file list, the first flavor whose data comes as a Reader is used, so a
				// text list of file URIs can still be dropped.
				for (DataFlavor flavor : transferable.getTransferDataFlavors()) {
					if (flavor.isRepresentationClassReader()) {
						readerFlavor = flavor;
						break;
					}
				}
				if (readerFlavor == null) {
					event.rejectDrop();
				} else {
					event.acceptDrop(DnDConstants.ACTION_COPY);
					BufferedReader reader = new BufferedReader(readerFlavor.getReaderForText(transferable));
					File[] files = FileDropper.readFileList(reader, printLn);
					if (callback != null) {
						callback.onFilesDropped(files);
					}
					event.dropComplete(true);
				}
			}
		} catch (Exception e) {
			// String.valueOf logs a null message as "null" instead of failing.
			FileDropper.log(printLn, String.valueOf(e.getMessage()));
			event.rejectDrop();
		} finally {
			// Runs on success, rejection and exception alike, so the drag border never stays after
			// a drop.
			restoreBorder();
		}
	}

	private void restoreBorder() {
		if (component instanceof JComponent jc) {
			jc.setBorder(owner.border);
		}
	}
}
