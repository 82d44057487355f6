/*
 * Paints a BufferedImage stretched over the whole panel and logs a fixed tag on every paint. A
 * static String[] shared by all instances acts as a flag: while it is non-null, each paint
 * increments the global Counter2 count. setImage swaps in a new five-slot array whenever that
 * count is non-zero.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel2 extends JPanel {
  private static final long serialVersionUID = 1L;
  private BufferedImage image = null;
  private static String[] stringTable;
  private static final String logTag;

  public void setImage(BufferedImage image) {
    this.image = image;
    String[] table = getStringTable();
    if(Counter2.getCount() != 0) {
      setStringTable(new String[5]);
    }

  }

  @Override
  public void paintComponent(Graphics g) {
    String[] table = getStringTable();
    super.paintComponent(g);

    Log.logger.debug(logTag);
    if(this.image != null) {
      int width = this.getWidth();
      int height = this.getHeight();
      int imageWidth = this.image.getWidth();
      int imageHeight = this.image.getHeight();
      // The source rectangle is the full image and the destination is the full panel, so the
      // aspect ratio is not kept. For example, a 100x50 image in a 200x200 panel is stretched 2x
      // across and 4x down.
      g.drawImage(this.image, 0, 0, width, height, 0, 0, imageWidth, imageHeight, null);
    }

    if(table != null) {
      int count = Counter2.getCount();
      Counter2.setCount(count + 1);
    }

  }

  public static void setStringTable(String[] table) {
    stringTable = table;
  }

  public static String[] getStringTable() {
    return stringTable;
  }

  static {
    if(getStringTable() != null) {
      setStringTable(new String[3]);
    }

    // Decodes the log text.
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch(index % 7) {
        case 0:
          mask = 76;
          break;
        case 1:
          mask = 124;
          break;
        case 2:
          mask = 77;
          break;
        case 3:
          mask = 6;
          break;
        case 4:
          mask = 32;
          break;
        case 5:
          mask = 40;
          break;
        default:
          mask = 26;
      }
      // Each character is XORed with 39 ^ mask, and the mask cycles with index mod 7.
      chars[index] = (char)(chars[index] ^ (39 ^ mask));
      index++;
    } while(index < chars.length);

    logTag = new String(chars).intern();
  }
}
