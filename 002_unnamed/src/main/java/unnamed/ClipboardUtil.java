package unnamed;

import geometry.ClickEvent;

import annotations.Nullable2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Utilities for setting clipboard text/model and getting clipboard text/model.
 */
public class ClipboardUtil
{

  public static final DataFlavor listFlavor;
  public static final DataFlavor intArrayFlavor;
  public static final DataFlavor modelFlavor;

  static
  {
    // decode the flavor names
    String[] decoded = new String[3];
    int index = 0;
    String blob = "";
    int length = '\u000f';
    int pos = 0;
    while (true)
    {
      char[] chars = blob.substring(pos, pos + length).toCharArray();
      for (int j = 0; j < chars.length; j++)
      {
        int mask;
        switch (j % 7)
        {
          case 0:
            mask = 18;
            break;
          case 1:
            mask = 123;
            break;
          case 2:
            mask = 114;
            break;
          case 3:
            mask = 79;
            break;
          case 4:
            mask = 57;
            break;
          case 5:
            mask = 27;
            break;
          default:
            mask = 60;
            break;
        }
        chars[j] = (char) (chars[j] ^ (69 ^ mask));
      }
      decoded[index++] = new String(chars).intern();
      pos += length;
      if (pos >= blob.length())
      {
        break;
      }
      length = blob.charAt(pos);
      pos++;
    }
    listFlavor = new DataFlavor(ArrayList.class, decoded[2]);
    intArrayFlavor = new DataFlavor(int[].class, decoded[1]);
    modelFlavor = new DataFlavor(ClickEvent.class, decoded[0]);
  }

  /**
   * We don't want to instantiate this class.
   */
  private ClipboardUtil()
  {
  }

  /**
   * Checks if data is available in the clipboard.
   *
   * @param flavour the data to check against.
   * @return true if data in that flavour is available.
   */
  public static boolean isFlavorAvailable(DataFlavor flavour)
  {
    final Toolkit toolkit = Toolkit.getDefaultToolkit();
    final Clipboard clipboard = toolkit.getSystemClipboard();
    final Transferable clipboardContents = clipboard.getContents(null);
    return clipboardContents != null && clipboardContents.isDataFlavorSupported(flavour);
  }

  /**
   * Gets the clipboard text.
   *
   * @return the text in the clipboard
   */
  @Nullable2
  public static String getClipboardText()
  {
    return (String) getClipboardData(DataFlavor.stringFlavor);
  }

  /**
   * Gets the clipboard as a model.
   *
   * @return the clipboard contents as a {@link ClickEvent}, or null if not available
   */
  @Nullable2
  public static ClickEvent getClipboardModel()
  {
    return (ClickEvent) getClipboardData(modelFlavor);
  }

  /**
   * Sets the clipboard to the desired text.
   *
   * @param text the text to store in the clipboard
   */
  public static void setClipboardText(String text)
  {
    StringSelection stringSelection = new StringSelection(text);
    final Toolkit toolkit = Toolkit.getDefaultToolkit();
    final Clipboard clipboard = toolkit.getSystemClipboard();
    clipboard.setContents(stringSelection, null);
  }

  /**
   * Sets the clipboard to the desired model.
   *
   * @param model the model to store in the clipboard
   */
  public static void setClipboardModel(ClickEvent model)
  {
    final Toolkit toolkit = Toolkit.getDefaultToolkit();
    final Clipboard clipboard = toolkit.getSystemClipboard();
    clipboard.setContents(toTransferable(model), null);
  }

  /**
   * Gets data from the clipboard.
   *
   * @param flavor the type of data to get
   * @return the clipboard data in that form if available.
   */
  @Nullable2
  public static Object getClipboardData(DataFlavor flavor)
  {
    final Toolkit toolkit = Toolkit.getDefaultToolkit();
    final Clipboard clipboard = toolkit.getSystemClipboard();
    final Transferable clipboardContents = clipboard.getContents(null);

    try
    {
      if ((clipboardContents != null) && (clipboardContents.isDataFlavorSupported(flavor)))
      {
        return clipboardContents.getTransferData(flavor);
      }
    }
    catch (UnsupportedFlavorException | IOException ex)
    {
      Log.LOGGER.error(Log.stackTrace(ex));
    }

    return null;

  }

  /**
   * Wraps the {@link ClickEvent} as a {@link java.awt.datatransfer.Transferable}.
   *
   * @param model the model
   * @return the wrapped model as a transferable
   */
  public static Transferable toTransferable(ClickEvent model)
  {
    return new ModelTransferable(model);
  }
}
