package unnamed;

import java.io.IOException;
import java.util.function.Consumer;

import geometry.AffineTransform2D;
import geometry.Vector3Ext;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Panel extends Dataset {
    public final int activeR;
    public final int activeG;
    public final int activeB;
    public final int baseR;
    public final int baseG;
    public final int baseB;
    public final int indexA;
    public final int indexB;
    public final int indexC;
    public final boolean useActive;
    public final boolean inverted;
    public final boolean clamped;
    public final boolean flipX;
    public final boolean flipY;
    public final int cropHeight;
    public final int cropX;
    public final int cropY;
    public final int cropWidth;
    public final int stepX;
    public final int stepY;
    private final String basePath;
    private final String name;
    public float scaleX;
    public float scaleY;
    private float scale;
    private int lastCol;
    private int lastRow;
    AffineTransform2D transform;
    Vector3Ext origin;
    private Node rootNode;
    private XmlProperty colorInfo;
    final ByteOrderConfig owner;
    private static final String[] STRINGS;

    // Builds the string table from two packed strings of length-prefixed, XOR-encoded chunks.
    static {
        String[] decoded = new String[37];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0012';
        int position = -1;
        int key = 80;
        boolean lastPass = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            key = 126;
            lastPass = true;
        }
        STRINGS = decoded;
    }

    public Panel(ByteOrderConfig owner, Element value, Element root, String basePath, String name) throws IOException {
        super(owner, value);
        this.owner = owner;
        this.basePath = basePath;
        int flag = ByteOrderConfig.parseFlag();
        this.name = name;

        int activeR = 0; int activeG = 1; int activeB = 2;
        int cropHeight = 3;
        int cropX = 4;
        int cropY = 5;
        int cropWidth = 6;
        int stepX = 7; int stepY = 8;
        int baseR = 9; int baseG = 10; int baseB = 11;
        int indexA = 12; int indexB = 13; int indexC = 14;
        boolean useActive = false; boolean inverted = false; boolean clamped = false; boolean flipX = false; boolean flipY = false;

        if (flag == 0) {
            ControlFlags.apply(new String[2]);
        }
        // With a zero flag the first bounds check is skipped.
        boolean skipCheck = flag == 0;
        for (int column = 0; skipCheck || column < names.size(); column++) {
            skipCheck = false;
            String columnName = names.get(column);

            int slot = -1;
            if (columnName.equals(STRINGS[31])) {
                slot = 0;
            } else if (columnName.equals(STRINGS[17])) {
                slot = 1;
            } else if (columnName.equals(STRINGS[26])) {
                slot = 2;
            } else if (columnName.equals(STRINGS[8])) {
                slot = 3;
            } else if (columnName.equals(STRINGS[2])) {
                slot = 4;
            } else if (columnName.equals(STRINGS[11])) {
                slot = 5;
            } else if (columnName.equals(STRINGS[25])) {
                slot = 6;
            } else if (columnName.equals(STRINGS[21])) {
                slot = 7;
            } else if (columnName.equals(STRINGS[13])) {
                slot = 8;
            } else if (columnName.equals(STRINGS[20])) {
                slot = 9;
            } else if (columnName.equals(STRINGS[16])) {
                slot = 10;
            } else if (columnName.equals(STRINGS[0])) {
                slot = 11;
            } else if (columnName.equals(STRINGS[23])) {
                slot = 12;
            } else if (columnName.equals(STRINGS[28])) {
                slot = 13;
            } else if (columnName.equals(STRINGS[36])) {
                slot = 14;
            }

            // With a zero flag a match also claims every following slot.
            switch (slot) {
                case 0:
                    useActive = true;
                    activeR = column;
                    if (flag != 0) {
                        break;
                    }
                case 1:
                    activeG = column;
                    if (flag != 0) {
                        break;
                    }
                case 2:
                    activeB = column;
                    if (flag != 0) {
                        break;
                    }
                case 3:
                    cropHeight = column;
                    flipY = true;
                    if (flag != 0) {
                        break;
                    }
                case 4:
                    flipX = true;
                    cropX = column;
                    if (flag != 0) {
                        break;
                    }
                case 5:
                    cropY = column;
                    if (flag != 0) {
                        break;
                    }
                case 6:
                    cropWidth = column;
                    if (flag != 0) {
                        break;
                    }
                case 7:
                    stepX = column;
                    if (flag != 0) {
                        break;
                    }
                case 8:
                    stepY = column;
                    if (flag != 0) {
                        break;
                    }
                case 9:
                    inverted = true;
                    baseR = column;
                    if (flag != 0) {
                        break;
                    }
                case 10:
                    baseG = column;
                    if (flag != 0) {
                        break;
                    }
                case 11:
                    baseB = column;
                    if (flag != 0) {
                        break;
                    }
                case 12:
                    clamped = true;
                    indexA = column;
                    if (flag != 0) {
                        break;
                    }
                case 13:
                    indexB = column;
                    if (flag != 0) {
                        break;
                    }
                case 14:
                    indexC = column;
                    break;
                default:
                    break;
            }
        }

        this.activeR = activeR; this.activeG = activeG; this.activeB = activeB;
        this.baseG = baseG; this.baseB = baseB; this.baseR = baseR;
        this.cropHeight = cropHeight; this.cropX = cropX; this.cropY = cropY;
        this.cropWidth = cropWidth; this.stepX = stepX; this.stepY = stepY;
        this.indexA = indexA; this.indexB = indexB; this.indexC = indexC;
        this.useActive = useActive; this.inverted = inverted; this.clamped = clamped;
        this.flipX = flipX; this.flipY = flipY;
        Element colorElement = (Element)root.getElementsByTagName(STRINGS[22]).item(0);

        try {
            if (colorElement == null)
            {
                this.scaleX = 255.0F;
                this.scaleY = 0.0F;
            }
            else
            {
                this.colorInfo = new XmlProperty((Element)colorElement.getElementsByTagName(STRINGS[30]).item(0));
                this.scaleX = this.colorInfo.stride;
                this.scaleY = this.colorInfo.offset;
                this.scale = (float)this.colorInfo.scale;
                this.scaleY *= this.scale;
                this.scaleX *= this.scale;

                if (this.scaleX == 0.0F)
                {
                    this.scaleX = ByteOrderConfig.parseFloat(colorElement.getElementsByTagName(STRINGS[32]).item(0).getTextContent(), basePath + "" + STRINGS[24] + "" + STRINGS[32], false);
                    this.scaleY = ByteOrderConfig.parseFloat(colorElement.getElementsByTagName(STRINGS[33]).item(0).getTextContent(), basePath + "" + STRINGS[24] + "" + STRINGS[5], false);

                    if (flag == 0)
                    {
                        this.scaleX = 255.0F;
                        this.scaleY = 0.0F;
                    }
                }
            }

            Element sizeElement = (Element)root.getElementsByTagName(STRINGS[7]).item(0);

            if (sizeElement != null)
            {
                this.lastCol = Integer.parseInt(sizeElement.getElementsByTagName(STRINGS[3]).item(0).getTextContent());
                this.lastRow = Integer.parseInt(sizeElement.getElementsByTagName(STRINGS[4]).item(0).getTextContent());

                if (flag == 0)
                {
                    this.lastCol = -1;
                    this.lastRow = -1;
                }
            }
            else
            {
                this.lastCol = -1;
                this.lastRow = -1;
            }

            Element transformElement = null;
            Element originElement = null;
            Element metaElement = (Element)root.getElementsByTagName(STRINGS[12]).item(0);

            if (metaElement != null)
            {
                transformElement = (Element)metaElement.getElementsByTagName(STRINGS[1]).item(0);

                if (transformElement != null)
                {
                    this.transform = ByteOrderConfig.createTransform(ByteOrderConfig.parseFloat(transformElement.getElementsByTagName("").item(0).getTextContent(), basePath + "" + STRINGS[6] + "" + STRINGS[18] + STRINGS[14], false), ByteOrderConfig.parseFloat(transformElement.getElementsByTagName("").item(0).getTextContent(), basePath + "" + STRINGS[6] + "" + STRINGS[18] + STRINGS[27], false), ByteOrderConfig.parseFloat(transformElement.getElementsByTagName("").item(0).getTextContent(), basePath + "" + STRINGS[6] + "" + STRINGS[18] + STRINGS[10], false), ByteOrderConfig.parseFloat(transformElement.getElementsByTagName("").item(0).getTextContent(), basePath + "" + STRINGS[6] + "" + STRINGS[18] + STRINGS[19], false));
                }

                originElement = (Element)metaElement.getElementsByTagName(STRINGS[34]).item(0);

                if (originElement != null)
                {
                    double originX = ByteOrderConfig.parseDouble(originElement.getElementsByTagName("").item(0).getTextContent(), basePath + "" + STRINGS[6] + "" + STRINGS[29] + STRINGS[35], false);
                    double originY = ByteOrderConfig.parseDouble(originElement.getElementsByTagName("").item(0).getTextContent(), basePath + "" + STRINGS[6] + "" + STRINGS[29] + STRINGS[9], false);
                    double originZ = ByteOrderConfig.parseDouble(originElement.getElementsByTagName("").item(0).getTextContent(), basePath + "" + STRINGS[6] + "" + STRINGS[29] + STRINGS[15], false);
                    this.origin = new Vector3Ext(originX, originY, originZ);
                }
            }

            if (transformElement == null)
            {
                this.transform = new AffineTransform2D();
                this.transform.setIdentity();
            }

            if (originElement == null)
            {
                this.origin = new Vector3Ext(0.0D, 0.0D, 0.0D);
            }

        }
        catch (IOException e)
        {
            throw unwrap(e);
        }
    }

    public boolean fillChannels(int[] channels) {
        int flag = ByteOrderConfig.channelFlag();
        boolean useActive = this.useActive;

        if (useActive)
        {
            channels[0] = this.activeR;
            channels[1] = this.activeG;
            channels[2] = this.activeB;

            if (flag == 0)
            {
                return useActive;
            }
        }

        channels[0] = this.baseR;
        channels[1] = this.baseG;
        channels[2] = this.baseB;

        return useActive;
    }

    public boolean hasValidSize() {
        boolean valid;

        if (this.lastCol >=0 && this.lastRow >= 0) {
            valid = true;
            return valid;
        }
        else {
            valid = false;
            return valid;
        }
    }

    public int getWidth() {
        return this.lastCol + 1;
    }

    public int getHeight() {
        return this.lastRow + 1;
    }

    public AffineTransform2D getTransform() {
        return this.transform;
    }

    public Vector3Ext getOrigin() {
        return this.origin;
    }

    public RasterIterator createRenderer(Consumer<Double> onValue) {
        return this.createRenderer(onValue, ByteOrderConfig.defaultMode);
    }

    public RasterIterator createRenderer(Consumer<Double> onValue, int mode) {
        if (onValue == null) {
            return  this.createRenderer((value) -> {}, mode);
        }
        else {
            int red = this.useActive ? this.activeR : this.baseR;
            int green = this.useActive ? this.activeG : this.baseG;
            int blue = this.useActive ? this.activeB : this.baseB;
            int cropX = this.cropX;
            int cropY = this.cropY;
            int cropWidth = this.cropWidth;
            int cropHeight = this.cropHeight;
            return new RasterIterator(this, red, green, blue, cropX, cropY, cropWidth, cropHeight, this.stepX, this.stepY, onValue, mode, this.useActive, this.flipX, this.flipY);
        }
    }

    public String getBasePath() {
        return this.basePath;
    }

    public String getName() {
        return this.name;
    }

    public String getBaseFileName() {
        return FilenameUtils.getBaseName(this.owner.file.getName());
    }

    private static IOException unwrap(IOException e) {
        return e;
    }

}
