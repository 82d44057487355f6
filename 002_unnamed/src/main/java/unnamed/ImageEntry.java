package unnamed;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.input.BoundedInputStream;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ImageEntry {

    ImageFormat format;
    private long maskOffset;
    private int maskLength;
    private long dataOffset;
    private int dataLength;
    private final String caption;
    private int rows;
    private int columns;
    final String title;
    final ByteOrderConfig archive;
    private static final String[] strings;

    ImageEntry(final ByteOrderConfig archive, final Node node) {
        super();
        this.archive = archive;
        final NodeList children = node.getChildNodes();
        String caption = "";
        final boolean flag = ByteOrderConfig.parseFlag() != 0;
        String title = "";
        // without the flag the first child is read before the length is checked
        for (int i = 0; (i == 0 && !flag) || i < children.getLength(); ++i) {
            final Node item = children.item(i);
            final String name = item.getNodeName();
            int n = -1;
            if (name.equals(ImageEntry.strings[8])) {
                n = 0;
            } else if (name.equals(ImageEntry.strings[6])) {
                n = 1;
            } else if (name.equals(ImageEntry.strings[0])) {
                n = 2;
            }
            // without the flag a match also runs the following steps
            switch (n) {
                case 0: {
                    this.parseElement(item);
                    if (flag) {
                        break;
                    }
                }
                case 1: {
                    caption = item.getTextContent();
                    if (flag) {
                        break;
                    }
                }
                case 2: {
                    title = item.getTextContent();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        this.caption = caption;
        this.title = title;
    }

    public BufferedImage readImage() throws FileNotFoundException, IOException {
        try (final CrcBlockInputStream physicalFileReader = new CrcBlockInputStream(this.archive.getInput(), this.archive.pageSize())) {
            // the image data starts 16 bytes past the recorded offset
            physicalFileReader.skipUncompressed(this.dataOffset + 16L);
            return ImageIO.read(new BoundedInputStream(physicalFileReader, this.dataLength));
        }
    }

    public BufferedImage readMask() throws FileNotFoundException, IOException {
        try (final CrcBlockInputStream physicalFileReader = new CrcBlockInputStream(this.archive.getInput(), this.archive.pageSize())) {
            // the mask data starts 16 bytes past the recorded offset
            physicalFileReader.skipUncompressed(this.maskOffset + 16L);
            return ImageIO.read(new BoundedInputStream(physicalFileReader, this.maskLength));
        }
    }

    private void parseElement(final Node node) {
        final boolean flag = ByteOrderConfig.parseFlag() != 0;
        final NodeList children = node.getChildNodes();
        // without the flag the first child is read before the length is checked
        for (int i = 0; (i == 0 && !flag) || i < children.getLength(); ++i) {
            final Node item = children.item(i);
            if (item instanceof Element) {
                final Element element = (Element) item;
                final String name = element.getNodeName();
                int n = -1;
                if (name.equals(strings[18])) {
                    n = 0;
                } else if (name.equals(strings[11])) {
                    n = 1;
                } else if (name.equals(strings[19])) {
                    n = 2;
                } else if (name.equals(strings[4])) {
                    n = 3;
                }
                // without the flag a match also runs the following steps
                switch (n) {
                    case 0: {
                        this.columns = new XmlProperty(element).getIntValue().intValue();
                        if (flag) {
                            break;
                        }
                    }
                    case 1: {
                        this.rows = new XmlProperty(element).getIntValue().intValue();
                        if (flag) {
                            break;
                        }
                    }
                    case 2: {
                        final String context = new StringBuilder(String.valueOf(node.getNodeName())).append("").append(strings[5]).toString();
                        this.dataOffset = ByteOrderConfig.parseOffset(element.getAttribute(strings[14]), context, true);
                        this.dataLength = Integer.parseInt(element.getAttribute(strings[1]));
                        this.format = ImageFormat.JPG;
                        if (flag) {
                            break;
                        }
                    }
                    case 3: {
                        final String context = new StringBuilder(String.valueOf(node.getNodeName())).append("").append(strings[15]).toString();
                        this.maskOffset = ByteOrderConfig.parseOffset(element.getAttribute(strings[10]), context, true);
                        this.maskLength = Integer.parseInt(element.getAttribute(strings[12]));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    static {
        final String[] decoded = new String[21];
        int index = 0;
        String source = "";
        int length = source.length();
        char c = '\u0004';
        int p = -1;
        int key = 22;
        boolean secondPart = false;
        while (true) {
            p++;
            final char[] chars = source.substring(p, p + c).toCharArray();
            int n = 0;
            // each character is xored with the part key and a rotating mask
            do {
                final int mask;
                switch (n % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[index++] = new String(chars).intern();
            if ((p += c) < length) {
                c = source.charAt(p);
                continue;
            }
            if (secondPart) {
                break;
            }
            source = "";
            length = source.length();
            c = '\t';
            p = -1;
            key = 29;
            secondPart = true;
        }
        strings = decoded;
    }
}
