package unnamed;

import geometry.EqualityTarget;

import annotations.Nullable2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("MethodMayBeStatic")
public class Clipboard2 {
  public static final DataFlavor listFlavor;
  public static final DataFlavor intArrayFlavor;
  public static final DataFlavor itemFlavor;

  static {
    // flavor names are stored as length-prefixed, XOR-masked chunks
    String[] names = new String[3];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u000f';
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 87;
            break;
          case 1:
            mask = 48;
            break;
          case 2:
            mask = 29;
            break;
          case 3:
            mask = 71;
            break;
          case 4:
            mask = 33;
            break;
          case 5:
            mask = 39;
            break;
          default:
            mask = 117;
            break;
        }
        chars[n] = (char) (chars[n] ^ (66 ^ mask));
      }
      names[count++] = new String(chars).intern();
      if ((pos += chunkLength) >= dataLength) {
        break;
      }
      chunkLength = data.charAt(pos);
    }
    listFlavor = new DataFlavor(ArrayList.class, names[2]);
    intArrayFlavor = new DataFlavor(int[].class, names[1]);
    itemFlavor = new DataFlavor(EqualityTarget.class, names[0]);
  }

  private Clipboard2() {
    // no instance
  }

  public static boolean isFlavorAvailable(DataFlavor flavor) {
    return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).isDataFlavorSupported(flavor);
  }

  @Nullable2
  public static String getClipboardText() {
    return (String) getClipboardData(DataFlavor.stringFlavor);
  }

  @Nullable2
  public static EqualityTarget getClipboardItem() {
    return (EqualityTarget) getClipboardData(itemFlavor);
  }

  public static void setClipboardText(String text) {
    Transferable content = new StringSelection(text);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
  }

  public static void setClipboardItem(EqualityTarget value) {
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(createTransferable(value), null);
  }

  @Nullable2
  public static Object getClipboardData(DataFlavor flavor) {
    Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
    Transferable data = clipBoard.getContents(null);

    try {
      if (data != null) {
        if (data.isDataFlavorSupported(flavor)) {
          return data.getTransferData(flavor);
        }
      }
    } catch (UnsupportedFlavorException | IOException e) {
      Logs.logger.error(Logs.stackTrace(e));
    }

    return null;

  }

  public static Transferable createTransferable(EqualityTarget value) {
    return new ClipboardTransferable(value);
  }
}
