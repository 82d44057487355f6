/*
 * Reads one image entry from a DOM node: caption and title come from text children, and one child
 * element holds property elements for tile size and for the byte position and length of a full
 * image and of its thumbnail. loadImage and loadThumbnail each open a fresh CrcBlockInputStream
 * over the owner's input. They skip to the stored position plus 16 and let ImageIO decode only the
 * recorded number of bytes. format is set to JPG only when the full-image property is parsed.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.input.BoundedInputStream;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XmlImageEntry {
	final ByteOrderConfig owner;
    final String title;
    private final String caption;

    private int tileWidth;
    private int tileHeight;

    /**
     * offset and length locate the full image; thumbOffset and thumbLength locate the thumbnail,
     * and both pairs stay zero unless their property appears.
     */
    private long offset;
    private int length;
    private long thumbOffset;
    private int thumbLength;

    /**
     * Stays null until parseElement sees the full-image property.
     */
    ImageFormat format;

    // Names used when reading the XML, decoded once at class load
    private static final String[] STRINGS;

    static {
        // Builds 21 names with the same chunk scheme as the decoder below: a fixed first length,
        // later lengths read from the character after each chunk, then a second block with a
        // different key.
        String[] strings = new String[21];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 10;
        int pos = -1;
        int key = 17;
        boolean lastBlock = false;
        while (true) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            strings[count++] = decode(chunk, key);
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 19;
            pos = -1;
            key = 95;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    /**
     * XORs each character with the key combined with a mask that cycles by position modulo 7 and
     * interns the result.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 8;
                    break;
                case 4:
                    mask = 66;
                    break;
                case 5:
                    mask = 124;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    XmlImageEntry(ByteOrderConfig file, Node n) {
        this.owner = file;
        // Caption and title are gathered in locals and assigned to the final fields once, when the
        // loop ends; a missing child leaves "" and a repeated child overrides earlier ones.
        String caption = "";
        String title = "";

        int iB = 0;
        NodeList list = n.getChildNodes();

        while (true) {
          if (iB >= list.getLength()) {
            this.caption = caption;
            this.title = title;
            return;
          }

          Node item = list.item(iB);
          String nodeName = item.getNodeName();
          if (nodeName.equals(STRINGS[14])) {
            // Called for every matching child, so a later element overwrites values from an
            // earlier one.
            parseElement(item);
          } else if (nodeName.equals(STRINGS[7])) {
            caption = item.getTextContent();
          } else if (nodeName.equals(STRINGS[12])) {
            title = item.getTextContent();
          }

          iB++;
        }
      }

    public BufferedImage loadImage() throws FileNotFoundException, IOException {
        // try-with-resources closes the stream even when decoding fails; each call reads the
        // owner's input anew.
        try (CrcBlockInputStream cis = new CrcBlockInputStream(owner.getInput(), owner.pageSize())) {
          // Skips 16 bytes past the stored offset, so an offset of 1000 starts reading at
          // uncompressed position 1016.
          cis.skipUncompressed(offset + 16);
          // The bound stops ImageIO at length bytes; ImageIO.read returns null when no registered
          // reader accepts the data.
          return ImageIO.read(new BoundedInputStream(cis, length));
        }
      }
    
      public BufferedImage loadThumbnail() throws FileNotFoundException, IOException {
        try (CrcBlockInputStream cis = new CrcBlockInputStream(owner.getInput(), owner.pageSize())) {
          cis.skipUncompressed(thumbOffset + 16);
          return ImageIO.read(new BoundedInputStream(cis, thumbLength));
        }
      }
    
      private void parseElement(Node elem) {
    
        NodeList props = elem.getChildNodes();
    
        for (int iC = 0; iC < props.getLength(); iC++) {
          // Only element children carry properties
          if (!(props.item(iC) instanceof Element)) {
            continue;
          }
          final Element prop = (Element) props.item(iC);
          String name = prop.getNodeName();
    
          if (name.equals(STRINGS[0])) {
            // Unboxes the parsed value, so a null result would throw here.
            tileWidth = new XmlProperty(prop).getIntValue().intValue();
          } else if (name.equals(STRINGS[6])) {
            tileHeight = new XmlProperty(prop).getIntValue().intValue();
          } else if (name.equals(STRINGS[9])) {
            // The label passed to parseOffset is the parent element's name joined with a table
            // string.
            offset =
                    ByteOrderConfig.parseOffset(
                        prop.getAttribute(STRINGS[16]),
                        elem.getNodeName() + "" + STRINGS[10],
                        true);
            // getAttribute gives "" for an absent attribute, so a missing or non-numeric length
            // makes parseInt throw NumberFormatException.
            length = Integer.parseInt(prop.getAttribute(STRINGS[4]));
            format = ImageFormat.JPG;
          } else if (name.equals(STRINGS[2])) {
            thumbOffset =
                    ByteOrderConfig.parseOffset(
                        prop.getAttribute(STRINGS[13]),
                        elem.getNodeName() + "" + STRINGS[20],
                        true);
            // Reads the thumbnail length as the full-image length is read, but leaves format
            // unchanged.
            thumbLength = Integer.parseInt(prop.getAttribute(STRINGS[18]));
          }
        }
      }
}
