package unnamed;

import java.io.IOException;
import java.util.function.Consumer;

import geometry.AffineTransform2D;
import geometry.Vector3dExt;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TileConfig extends Dataset {
    public final int altX;
    public final int altY;
    public final int altZ;
    public final int baseX;
    public final int baseY;
    public final int baseZ;
    public final int indexA;
    public final int indexB;
    public final int indexC;
    public final boolean inverted;
    public final boolean flipped;
    public final boolean looped;
    public final boolean reversed;
    public final boolean mirrored;
    public final int strideX;
    public final int sizeX;
    public final int sizeY;
    public final int sizeZ;
    public final int marginX;
    public final int marginY;
    private final String basePath;
    private final String suffix;
    public float scaleX;
    public float scaleY;
    private float scale;
    private int lastColumn;
    private int lastRow;
    AffineTransform2D transform;
    Vector3dExt offset;
    private Node node;
    private XmlProperty dimensions;
    final ByteOrderConfig loader;
    private static final String[] strings13;

    public TileConfig(ByteOrderConfig tilesetLoader, Element structureElement, Element parentElement, String basePath, String corner) throws IOException {
        super(tilesetLoader, structureElement);
        this.loader = tilesetLoader;
        this.basePath = basePath;
        this.suffix = corner;
        int altX = 0;
        int altY = 1;
        int altZ = 2;
        int strideX = 3;
        int sizeX = 4;
        int sizeY = 5;
        int sizeZ = 6;
        int marginX = 7;
        int marginY = 8;
        int baseX = 9;
        int baseY = 10;
        int baseZ = 11;
        int indexA = 12;
        int indexB = 13;
        int indexC = 14;
        boolean inverted = false;
        boolean flipped = false;
        boolean looped = false;
        boolean reversed = false;
        boolean mirrored = false;
        final boolean flag = ByteOrderConfig.parseFlag() == 0;
        if (flag) {
            Counter2.l(Counter2.cE() + 1);
        }
        int i = 0;
        // With the flag set, the first name is read before the size check.
        boolean skipCheck = flag;
        while (skipCheck || i < this.names.size()) {
            skipCheck = false;
            String key = this.names.get(i);
            int slot = -1;
            switch (key.hashCode()) {
                case -1815290480: {
                    if (key.equals(TileConfig.strings13[11])) {
                        slot = 0;
                    }
                    break;
                }
                case -1815290479: {
                    if (key.equals(TileConfig.strings13[24])) {
                        slot = 1;
                    }
                    break;
                }
                case -1815290478: {
                    if (key.equals(TileConfig.strings13[2])) {
                        slot = 2;
                    }
                    break;
                }
                case 499324979: {
                    if (key.equals(TileConfig.strings13[8])) {
                        slot = 3;
                    }
                    break;
                }
                case -628837842: {
                    if (key.equals(TileConfig.strings13[10])) {
                        slot = 4;
                    }
                    break;
                }
                case 1267455328: {
                    if (key.equals(TileConfig.strings13[34])) {
                        slot = 5;
                    }
                    break;
                }
                case 1980394077: {
                    if (key.equals(TileConfig.strings13[6])) {
                        slot = 6;
                    }
                    break;
                }
                case 23238424: {
                    if (key.equals(TileConfig.strings13[4])) {
                        slot = 7;
                    }
                    break;
                }
                case -855241956: {
                    if (key.equals(TileConfig.strings13[25])) {
                        slot = 8;
                    }
                    break;
                }
                case 997032160: {
                    if (key.equals(TileConfig.strings13[12])) {
                        slot = 9;
                    }
                    break;
                }
                case -1121152945: {
                    if (key.equals(TileConfig.strings13[14])) {
                        slot = 10;
                    }
                    break;
                }
                case 28568704: {
                    if (key.equals(TileConfig.strings13[17])) {
                        slot = 11;
                    }
                    break;
                }
                case -194292568: {
                    if (key.equals(TileConfig.strings13[13])) {
                        slot = 12;
                    }
                    break;
                }
                case -194292567: {
                    if (key.equals(TileConfig.strings13[15])) {
                        slot = 13;
                    }
                    break;
                }
                case -194292566: {
                    if (key.equals(TileConfig.strings13[22])) {
                        slot = 14;
                    }
                    break;
                }
            }
            // With the flag set, a match also takes every following slot.
            switch (slot) {
                case 0:
                    inverted = true;
                    altX = i;
                    if (!flag) {
                        break;
                    }
                case 1:
                    altY = i;
                    if (!flag) {
                        break;
                    }
                case 2:
                    altZ = i;
                    if (!flag) {
                        break;
                    }
                case 3:
                    strideX = i;
                    mirrored = true;
                    if (!flag) {
                        break;
                    }
                case 4:
                    reversed = true;
                    sizeX = i;
                    if (!flag) {
                        break;
                    }
                case 5:
                    sizeY = i;
                    if (!flag) {
                        break;
                    }
                case 6:
                    sizeZ = i;
                    if (!flag) {
                        break;
                    }
                case 7:
                    marginX = i;
                    if (!flag) {
                        break;
                    }
                case 8:
                    marginY = i;
                    if (!flag) {
                        break;
                    }
                case 9:
                    flipped = true;
                    baseX = i;
                    if (!flag) {
                        break;
                    }
                case 10:
                    baseY = i;
                    if (!flag) {
                        break;
                    }
                case 11:
                    baseZ = i;
                    if (!flag) {
                        break;
                    }
                case 12:
                    looped = true;
                    indexA = i;
                    if (!flag) {
                        break;
                    }
                case 13:
                    indexB = i;
                    if (!flag) {
                        break;
                    }
                case 14:
                    indexC = i;
                    break;
                default:
                    break;
            }
            ++i;
        }
        this.altX = altX;
        this.altY = altY;
        this.altZ = altZ;
        this.baseY = baseY;
        this.baseZ = baseZ;
        this.baseX = baseX;
        this.strideX = strideX;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.marginX = marginX;
        this.marginY = marginY;
        this.indexA = indexA;
        this.indexB = indexB;
        this.indexC = indexC;
        this.inverted = inverted;
        this.flipped = flipped;
        this.looped = looped;
        this.reversed = reversed;
        this.mirrored = mirrored;
        String s = TileConfig.strings13[7];
        final Element element = (Element)parentElement.getElementsByTagName(s).item(0);
        try {
            if (element != null) {
                this.dimensions = new XmlProperty((Element)element.getElementsByTagName(TileConfig.strings13[0]).item(0));
                this.scaleX = this.dimensions.stride;
                this.scaleY = this.dimensions.offset;
                this.scale = (float)this.dimensions.scale;
                this.scaleY *= this.scale;
                this.scaleX *= this.scale;
                if (this.scaleX == 0.0f) {
                    this.scaleX = ByteOrderConfig.parseFloat(element.getElementsByTagName(TileConfig.strings13[31]).item(0).getTextContent(), String.valueOf(basePath) + "" + TileConfig.strings13[19] + "" + TileConfig.strings13[31], false);
                    this.scaleY = ByteOrderConfig.parseFloat(element.getElementsByTagName(TileConfig.strings13[23]).item(0).getTextContent(), String.valueOf(basePath) + "" + TileConfig.strings13[19] + "" + TileConfig.strings13[18], false);
                    if (flag) {
                        this.scaleX = 255.0f;
                        this.scaleY = 0.0f;
                    }
                }
            }
            else {
                this.scaleX = 255.0f;
                this.scaleY = 0.0f;
            }
            final Element element2 = (Element)parentElement.getElementsByTagName(TileConfig.strings13[16]).item(0);
            if (element2 != null) {
                this.lastColumn = Integer.parseInt(element2.getElementsByTagName(TileConfig.strings13[32]).item(0).getTextContent());
                this.lastRow = Integer.parseInt(element2.getElementsByTagName(TileConfig.strings13[27]).item(0).getTextContent());
            }
            if (element2 == null || flag) {
                this.lastColumn = (this.lastRow = -1);
            }
            Element mainNode = null;
            Element offsetNode = null;
            final Element element3 = (Element)parentElement.getElementsByTagName(TileConfig.strings13[36]).item(0);
            if (element3 != null) {
                mainNode = (Element)element3.getElementsByTagName(TileConfig.strings13[20]).item(0);
                if (mainNode != null) {
                    this.transform = ByteOrderConfig.createTransform(ByteOrderConfig.parseFloat(mainNode.getElementsByTagName("").item(0).getTextContent(), String.valueOf(basePath) + "" + TileConfig.strings13[3] + "" + TileConfig.strings13[33] + TileConfig.strings13[1], false), ByteOrderConfig.parseFloat(mainNode.getElementsByTagName("").item(0).getTextContent(), String.valueOf(basePath) + "" + TileConfig.strings13[3] + "" + TileConfig.strings13[33] + TileConfig.strings13[9], false), ByteOrderConfig.parseFloat(mainNode.getElementsByTagName("").item(0).getTextContent(), String.valueOf(basePath) + "" + TileConfig.strings13[3] + "" + TileConfig.strings13[33] + TileConfig.strings13[28], false), ByteOrderConfig.parseFloat(mainNode.getElementsByTagName("").item(0).getTextContent(), String.valueOf(basePath) + "" + TileConfig.strings13[3] + "" + TileConfig.strings13[33] + TileConfig.strings13[35], false));
                }
                offsetNode = (Element)element3.getElementsByTagName(TileConfig.strings13[29]).item(0);
                if (offsetNode != null) {
                    final double x = ByteOrderConfig.parseDouble(offsetNode.getElementsByTagName("").item(0).getTextContent(), String.valueOf(basePath) + "" + TileConfig.strings13[3] + "" + TileConfig.strings13[21] + TileConfig.strings13[5], false);
                    final double y = ByteOrderConfig.parseDouble(offsetNode.getElementsByTagName("").item(0).getTextContent(), String.valueOf(basePath) + "" + TileConfig.strings13[3] + "" + TileConfig.strings13[21] + TileConfig.strings13[26], false);
                    final double z = ByteOrderConfig.parseDouble(offsetNode.getElementsByTagName("").item(0).getTextContent(), String.valueOf(basePath) + "" + TileConfig.strings13[3] + "" + TileConfig.strings13[21] + TileConfig.strings13[30], false);
                    this.offset = new Vector3dExt(x, y, z);
                }
            }
            if (mainNode == null) {
                this.transform = new AffineTransform2D();
            }
            if (offsetNode == null) {
                this.offset = new Vector3dExt(0.0, 0.0, 0.0);
            }
        }
        catch (IOException messageKey) {
            throw unwrap(messageKey);
        }
    }
    
    public boolean fillIndices(final int[] xyz) {
        final boolean events = ByteOrderConfig.channelFlag() == 0;
        if (this.inverted) {
            xyz[0] = this.altX;
            xyz[1] = this.altY;
            xyz[2] = this.altZ;
            if (events) {
                return this.inverted;
            }
        }
        xyz[0] = this.baseX;
        xyz[1] = this.baseY;
        xyz[2] = this.baseZ;
        return this.inverted;
    }
    
    public boolean hasValidSize() {
        return this.lastColumn >= 0 && this.lastRow >= 0;
    }
    
    public int getColumnCount() {
        return this.lastColumn + 1;
    }
    
    public int getRowCount() {
        return this.lastRow + 1;
    }
    
    public AffineTransform2D getTransform() {
        return this.transform;
    }
    
    public Vector3dExt getOffset() {
        return this.offset;
    }
    
    public RasterIterator createTask(final Consumer<Double> stopSignal) {
        return this.createTask(stopSignal, ByteOrderConfig.defaultMode);
    }
    
    public RasterIterator createTask(final Consumer<Double> stopSignal, final int restartEnabled) {
        if (stopSignal == null) {
            return this.createTask((Consumer<Double>)(entity -> {}), restartEnabled);
        }
        final int inverted = this.inverted ? this.altX : this.baseX;
        final int cycle = this.inverted ? this.altY : this.baseY;
        final int cycleCount = this.inverted ? this.altZ : this.baseZ;
        final int strideX = this.sizeX;
        final int sizeY = this.sizeY;
        final int sizeZ = this.sizeZ;
        final int strideY = this.strideX;
        return new RasterIterator(this, inverted, cycle, cycleCount, strideX, sizeY, sizeZ, strideY, this.marginX, this.marginY, stopSignal, restartEnabled, this.inverted, this.reversed, this.mirrored);
    }
    
    public String getBasePath() {
        return this.basePath;
    }
    
    public String getSuffix() {
        return this.suffix;
    }
    
    public String getFileBaseName() {
        return FilenameUtils.getBaseName(this.loader.file.getName());
    }
    
    private static IOException unwrap(final IOException messageKey) {
        return messageKey;
    }
    
    // Decodes the string table from two length-prefixed blobs.
    static {
        final String[] decoded = new String[37];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0010';
        int position = -1;
        int key = 51;
        boolean secondPart = false;
        position++;
        String chunk = data.substring(position, position + chunkLength);
        while (true) {
            final char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            }
            else if (secondPart) {
                break;
            }
            else {
                data = "";
                dataLength = "".length();
                chunkLength = '\u0002';
                position = -1;
                secondPart = true;
                key = 43;
            }
            position++;
            chunk = data.substring(position, position + chunkLength);
        }
        strings13 = decoded;
    }
}
