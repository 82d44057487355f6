/*
 * Offers a ClickEvent on the clipboard in two flavors: the model flavor returns the event itself,
 * and the string flavor returns its text from ClipboardMenu.toText.
 */
package unnamed;

import geometry.ClickEvent;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Wraps the {@link ClickEvent} as a {@link java.awt.datatransfer.Transferable}.
 */
class ModelTransferable implements Transferable
{

  private final ClickEvent model;

  /**
   * Default Constructor.
   *
   * @param model The model
   */
  ModelTransferable(ClickEvent model)
  {
    this.model = model;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[]
    {
      ClipboardUtil.modelFlavor, DataFlavor.stringFlavor
    };
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    // Support is decided by equality against the flavor list, so changing that list also changes
    // which flavors are reported as supported.
    return Arrays.stream(getTransferDataFlavors()).anyMatch(flavor::equals);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
  {
    if (DataFlavor.stringFlavor.equals(flavor))
    {
      // Use the Click Event as text.
      return ClipboardMenu.toText(model);
    }

    // Any other flavor yields null rather than an UnsupportedFlavorException.
    return ClipboardUtil.modelFlavor.equals(flavor) ? model : null;
  }
}
