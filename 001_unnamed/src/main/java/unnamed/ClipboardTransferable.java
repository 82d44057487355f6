/*
 * Wraps one EqualityTarget for the system clipboard, handing it out either as the object itself
 * under Clipboard2.itemFlavor or as text from ContextMenus.rowToText. isDataFlavorSupported checks
 * the same two-flavor array that getTransferDataFlavors returns, so the advertised and accepted
 * flavors stay in step.
 */
package unnamed;

import geometry.EqualityTarget;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

class ClipboardTransferable implements Transferable {
  private final EqualityTarget item;

  ClipboardTransferable(EqualityTarget item) {
    this.item = item;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{Clipboard2.itemFlavor, DataFlavor.stringFlavor};
  }

  @Override
  public boolean isDataFlavorSupported(final DataFlavor flavor) {
    return Arrays.stream(getTransferDataFlavors()).anyMatch(flavor::equals);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    if (DataFlavor.stringFlavor.equals(flavor)) {
      return ContextMenus.rowToText(item);
    }
    if (Clipboard2.itemFlavor.equals(flavor)) {
      return item;
    }
    // Any other flavor gives null rather than an UnsupportedFlavorException.
    return null;
  }
}
