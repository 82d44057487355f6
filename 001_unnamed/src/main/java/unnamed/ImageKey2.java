package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import app.graphics.CachePolicy;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Identifies an image variant by channel type, layout, two flags and x/y offsets.
 */

@RuntimeMarker
public class ImageKey2 {
    public static final int SERIALIZED_SIZE = 7;

    public static final ImageKey2 DEPTH_Z;
    public static final ImageKey2 DEPTH_Z2;
    public static final ImageKey2 DEPTH_Z2_FLAGGED;
    public static final ImageKey2 DEPTH_Z_FLAGGED;
    public static final ImageKey2 DEPTH_ORIG_FLAGGED;
    public static final ImageKey2 DEPTH_ORIG;
    public static final ImageKey2 COLOR_Z;
    public static final ImageKey2 COLOR_TB;
    public static final ImageKey2 COLOR_Z_FLAGGED;
    public static final ImageKey2 GRAY_Z_FLAGGED;
    public static final ImageKey2 COLOR_ORIG_FLAGGED;
    public static final ImageKey2 GRAY_ORIG_FLAGGED;
    public static final ImageKey2 GRAY_Z;
    public static final ImageKey2 COLOR_ORIG;
    public static final ImageKey2 GRAY_ORIG;

    public static final ImageKey2 COLOR_Z_FLAG1;
    public static final ImageKey2 GRAY_Z_FLAG1;
    public static final ImageKey2 COLOR_ORIG_FLAG1;
    public static final ImageKey2 GRAY_ORIG_FLAG1;
    /**
     * Image with offset values in region.
     */
    public static final ImageKey2 COLOR_ORIG_MIPMAP;
    public static final ImageKey2 COLOR_Z_DEFAULT;

    public static final ImageKey2 currentDepthZ2() {
        return DEPTH_Z2.withChannelType(ColorModeProvider.getInstance().getColorMode());
    }

    public static final ImageKey2 currentDepthZ() {
        return DEPTH_Z.withChannelType(ColorModeProvider.getInstance().getColorMode());
    }

    @Deprecated
    public static final ImageKey2 legacyColorZ() {
        return COLOR_Z_FLAG1;
    }

    @Deprecated
    public static final ImageKey2 legacyGrayZ() {
        return GRAY_Z_FLAG1;
    }

    protected final byte offsetX, offsetY;

    private static final String[] strings;

    static {
        // decodes the string table
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '_';
        int position = -1;
        int key = 56;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u0007';
            position = -1;
            key = 104;
            secondPart = true;
        }
        strings = decoded;

        DEPTH_Z = new ImageKey2(ColorMode.DEPTH, ImageScale.Z);
        DEPTH_Z2 = new ImageKey2(ColorMode.DEPTH, ImageScale.Z2);

        DEPTH_Z2_FLAGGED = new ImageKey2(ColorMode.DEPTH, ImageScale.Z2, false, true);
        DEPTH_Z_FLAGGED = new ImageKey2(ColorMode.DEPTH, ImageScale.Z, false, true);

        DEPTH_ORIG_FLAGGED = new ImageKey2(ColorMode.DEPTH, ImageScale.ORIG, false, true);
        DEPTH_ORIG = new ImageKey2(ColorMode.DEPTH, ImageScale.ORIG);

        COLOR_Z = new ImageKey2(ColorMode.COLOR, ImageScale.Z);
        COLOR_TB = new ImageKey2(ColorMode.COLOR, ImageScale.TB);

        COLOR_Z_FLAGGED = new ImageKey2(ColorMode.COLOR, ImageScale.Z, false, true);
        GRAY_Z_FLAGGED = new ImageKey2(ColorMode.GRAY, ImageScale.Z, false, true);

        COLOR_ORIG_FLAGGED = new ImageKey2(ColorMode.COLOR, ImageScale.ORIG, false, true);
        GRAY_ORIG_FLAGGED = new ImageKey2(ColorMode.GRAY, ImageScale.ORIG, false, true);

        GRAY_Z = new ImageKey2(ColorMode.GRAY, ImageScale.Z);
        COLOR_ORIG = new ImageKey2(ColorMode.COLOR, ImageScale.ORIG);
        GRAY_ORIG = new ImageKey2(ColorMode.GRAY, ImageScale.ORIG);

        COLOR_Z_FLAG1 = new ImageKey2(ColorMode.COLOR, ImageScale.Z, true);
        GRAY_Z_FLAG1 = new ImageKey2(ColorMode.GRAY, ImageScale.Z, true);
        COLOR_ORIG_FLAG1 = new ImageKey2(ColorMode.COLOR, ImageScale.ORIG, true);
        GRAY_ORIG_FLAG1 = new ImageKey2(ColorMode.GRAY, ImageScale.ORIG, true);

        COLOR_ORIG_MIPMAP = COLOR_ORIG.withLayout(ImageScale.MIPMAP_MULTI);
        COLOR_Z_DEFAULT = COLOR_Z;
    }

    /**
     * The color mode of the image values
     */
    @NonNull
    private final ColorMode channelType;
    private final boolean primaryFlag;
    private final boolean secondaryFlag;
    @NonNull
    private final ImageScale layout;

    public static CachePolicy toLibraryType(@Nullable2 ImageKey2 key) {
        return CachePolicy.ANY;
    }

    public CachePolicy toLibraryValue() {
        return toLibraryType(this);
    }

    public ImageKey2 withChannelType(@NonNull ColorMode channelType) {
        return new ImageKey2(channelType, getLayout(), this.getPrimaryFlag(), this.getSecondaryFlag());
    }

    public ImageKey2 toggleColorGray() {
        var to = getChannelType() == ColorMode.GRAY ? ColorMode.COLOR : ColorMode.GRAY;
        return new ImageKey2(to, getLayout(), getPrimaryFlag(), getSecondaryFlag());
    }

    public ImageKey2 toggleLayout() {
        var c = getChannelType();
        var to = getLayout() == ImageScale.ORIG ? ImageScale.Z : ImageScale.ORIG;
        return new ImageKey2(c, to, getPrimaryFlag(), getSecondaryFlag());
    }

    public ImageKey2 withLayout(@NonNull ImageScale layout) {
        return new ImageKey2(getChannelType(), layout, getPrimaryFlag(), getSecondaryFlag());
    }

    public ImageKey2(ImageKey2 key, int offsetX, int offsetY) {
        this(key.getChannelType(), key.getLayout(), key.getPrimaryFlag(), key.getSecondaryFlag(), offsetX, offsetY);
    }

    public ImageKey2(@NonNull ImageKey2 key, @Nullable2 Direction d) {
        this(key, -1, -1);
    }

    public ImageKey2(@NonNull ImageKey2 a) {
        this(a.getChannelType(), a.getLayout(), a.getPrimaryFlag(), a.getSecondaryFlag(), a.getOffsetX(), a.getOffsetY());
    }

    public ImageKey2(@NonNull ColorMode channelType, @NonNull ImageScale layout, boolean primaryFlag, boolean secondaryFlag) {
        this(channelType, layout, primaryFlag, secondaryFlag, -1, -1);
    }

    public ImageKey2(@NonNull ColorMode t) {
        this(t, ImageScale.ORIG);
    }

    public ImageKey2(@NonNull ColorMode channelType, @NonNull ImageScale layout) {
        this(channelType, layout, false);
    }

    public ImageKey2(@NonNull ColorMode channelType, @NonNull ImageScale layout, boolean primaryFlag) {
        this(channelType, layout, primaryFlag, false);
    }

    public ImageKey2(@NonNull ColorMode channelType, @NonNull ImageScale layout, boolean primaryFlag, boolean secondaryFlag, int ox, int oy) {
        this.channelType = Objects.requireNonNull(channelType);
        this.layout = Objects.requireNonNull(layout);
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
        if (ox > 127 || oy > 127) {
            throw new IllegalArgumentException(strings[4]);
        }
        this.offsetX = (byte) ox;
        this.offsetY = (byte) oy;
    }

    public ImageKey2(ImageKey2 key, @Nullable2 Direction direction, int ox, int oy) {
        this(key, ox, oy);
    }


    @Override
    public String toString() {
        String s = (getChannelType() + " " + getLayout()) + " " + (getPrimaryFlag() ? strings[1] : "") + " " + (getSecondaryFlag() ? strings[3] : "");
        s = s.trim();
        s = s + describeOffsets();
        if (isMipmapMulti()) {
            s += strings[5] + getOffsetX() + "" + getOffsetY() + "";
        }
        if (hasOffsetsOnly()) {
            s += strings[6] + getOffsetX() + "" + getOffsetY() + "";
        }

        return s;
    }

    public int packedValue() {
        int value = 0;
        value += channelType.ordinal();
        value <<= 3;
        value += layout.ordinal();
        value <<= 2;
        value += primaryFlag ? 1 : 0;
        value <<= 1;
        value += secondaryFlag ? 1 : 0;
        return value;
    }

    public int write(DataOutputStream bb) throws IOException {
        bb.writeByte((byte) channelType.ordinal());
        bb.writeByte((byte) layout.ordinal());
        bb.writeByte((byte) (this.getPrimaryFlag() ? 1 : 0));
        bb.writeByte((byte) (this.getSecondaryFlag() ? 1 : 0));

        bb.writeByte(getOffsetX());
        bb.writeByte(getOffsetY());

        byte future = 0;
        bb.writeByte(future);
        return SERIALIZED_SIZE;
    }

    @Nullable2
    public static ImageKey2 read(CountingDataInput b) throws IOException {
        ColorMode channelType = ColorMode.values()[b.readByte()];
        ImageScale layout = ImageScale.values()[b.readByte()];
        boolean primary = b.readByte() == 1;
        boolean secondary = b.readByte() == 1;

        byte offsetX = b.readByte();
        byte offsetY = b.readByte();
        byte future = b.readByte();
        if (future != 0) {
            Logs.logger.warn(strings[0], future);
        }
        return new ImageKey2(channelType, layout, primary, secondary, offsetX, offsetY);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packedValue(), getOffsetX(), getOffsetY());
    }

    public static Stream<ImageKey2> allFormats() {
        return Stream.of(ColorMode.values()).flatMap((ColorMode channelType) -> {
            return Stream.of(ImageScale.values()).filter((ImageScale layout) -> {
                return layout != ImageScale.UNKNOWN;
            }).flatMap((ImageScale layout) -> {
                return Stream.of(new ImageKey2(channelType, layout, false, false), new ImageKey2(channelType, layout, false, true), new ImageKey2(channelType, layout, true, false), new ImageKey2(channelType, layout, true, true));
            });
        });
    }

    @Override
    public boolean equals(Object b) {
        if (b == this) {
            return true;
        }
        if (b instanceof ImageKey2) {
            ImageKey2 a = (ImageKey2) b;

            if (a.getChannelType() != getChannelType()) {
                return false;
            }

            if (a.getLayout() != getLayout()) {
                return false;
            }
            if (a.getOffsetY() != getOffsetY()) {
                return false;
            }
            if (a.getOffsetX() != getOffsetX()) {
                return false;
            }
            if (a.getPrimaryFlag() != getPrimaryFlag()) {
                return false;
            }
            if (a.getSecondaryFlag() != getSecondaryFlag()) {
                return false;
            }

            return true;
        }
        return false;
    }

    public boolean hasNoPositiveOffsets() {
        if (getOffsetX() > 0) {
            return false;
        }
        if (getOffsetY() > 0) {
            return false;
        }
        return true;
    }

    public String describeOffsets() {
        if (isMipmapMulti()) {
            return CollectionUtil.format(strings[2], new Object[]{getOffsetX(), getOffsetY()});
        } else {
            return "";
        }
    }

    public boolean isMipmapMulti() {
        if (getLayout() == ImageScale.MIPMAP_MULTI) {
            return true;
        }
        return false;
    }

    public boolean hasOffsetsOnly() {
        if (!hasCustomOffsets()) {
            return false;
        }
        if (isMipmapMulti()) {
            return false;
        }
        return true;
    }

    public boolean hasCustomOffsets() {
        if (getOffsetX() != -1) {
            return true;
        }
        if (getOffsetY() != -1) {
            return true;
        }
        return false;
    }

    public boolean isPlainColor() {
        if (!isColor()) {
            return false;
        }
        if (getSecondaryFlag()) {
            return false;
        }
        if (getPrimaryFlag()) {
            return false;
        }
        return true;
    }

    public boolean isColor() {
        if (getChannelType() == ColorMode.COLOR) {
            return true;
        }
        return false;
    }

    public boolean isDepth() {
        if (getChannelType() == ColorMode.DEPTH) {
            return true;
        }
        return false;
    }

    public static ImageKey2 ofOffsets(byte offsetX, byte offsetY) {
        return COLOR_ORIG_MIPMAP.withOffsets(offsetX, offsetY);
    }

    public ImageKey2 withOffsetsMipmap(int offsetX, int offsetY, boolean mipmap) {
        ImageScale layout;
        if (mipmap) {
            layout = ImageScale.MIPMAP_MULTI;
        } else {
            layout = getLayout();
        }
        return new ImageKey2(getChannelType(), layout, getPrimaryFlag(), getSecondaryFlag(), offsetX, offsetY);
    }

    public ImageKey2 withoutOffsets() {
        return withOffsets(-1, -1);
    }

    public ImageKey2 withOffsets(int offsetX, int offsetY) {
        return new ImageKey2(this, offsetX, offsetY);
    }

    public ImageKey2 withToggledPrimaryFlag() {
        return new ImageKey2(getChannelType(), getLayout(), !getPrimaryFlag(), getSecondaryFlag());
    }

    public ImageKey2 withPrimaryFlag(boolean primaryFlag) {
        return new ImageKey2(getChannelType(), getLayout(), primaryFlag, getSecondaryFlag());
    }

    public boolean getPrimaryFlag() {
        return primaryFlag;
    }

    public ImageKey2 withToggledSecondaryFlag() {
        return new ImageKey2(getChannelType(), getLayout(), getPrimaryFlag(), !getSecondaryFlag());
    }

    public ImageKey2 withSecondaryFlag(boolean secondaryFlag) {
        return new ImageKey2(getChannelType(), getLayout(), getPrimaryFlag(), secondaryFlag);
    }

    public boolean getSecondaryFlag() {
        return secondaryFlag;
    }

    public ImageScale getLayout() {
        return layout;
    }

    public ColorMode getChannelType() {
        return channelType;
    }

    public byte getOffsetX() {
        return offsetX;
    }

    public byte getOffsetY() {
        return offsetY;
    }

    public ImageFormat preferredFileType() {
        if (isDepth()) {
            return ImageFormat.PNG;
        }
        return ImageFormat.JPG;
    }

}
