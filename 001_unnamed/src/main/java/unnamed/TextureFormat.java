package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * Kind of a scan image: its channels (colour, gray or depth), its layout (size) and whether it is
 * the primary (FLAG1) variant. Instances are immutable values, usable as keys.
 */
public class TextureFormat {

    /** Marks the end of a written format, to recognise a valid record when reading. */
    private static final int MAGIC = 0x54584652;

    /**
     * Depth formats have no FLAG1 variant among these constants.
     */
    public static final TextureFormat COLOR_ORIG = new TextureFormat(ColorMode.COLOR, ImageScale.ORIG, false);
    public static final TextureFormat COLOR_ORIG_FLAG1 = new TextureFormat(ColorMode.COLOR, ImageScale.ORIG, true);
    public static final TextureFormat COLOR_ORIG_MIPMAP =
            new TextureFormat(ColorMode.COLOR, ImageScale.MIPMAP_MULTI, false);
    public static final TextureFormat COLOR_Z = new TextureFormat(ColorMode.COLOR, ImageScale.Z, false);
    public static final TextureFormat COLOR_Z_FLAG1 = new TextureFormat(ColorMode.COLOR, ImageScale.Z, true);
    public static final TextureFormat GRAY_ORIG = new TextureFormat(ColorMode.GRAY, ImageScale.ORIG, false);
    public static final TextureFormat GRAY_ORIG_FLAG1 = new TextureFormat(ColorMode.GRAY, ImageScale.ORIG, true);
    public static final TextureFormat GRAY_Z = new TextureFormat(ColorMode.GRAY, ImageScale.Z, false);
    public static final TextureFormat GRAY_Z_FLAG1 = new TextureFormat(ColorMode.GRAY, ImageScale.Z, true);
    public static final TextureFormat DEPTH_ORIG = new TextureFormat(ColorMode.DEPTH, ImageScale.ORIG, false);
    public static final TextureFormat DEPTH_Z = new TextureFormat(ColorMode.DEPTH, ImageScale.Z, false);
    public static final TextureFormat DEPTH_Z2 = new TextureFormat(ColorMode.DEPTH, ImageScale.Z2, false);

    private final ColorMode channelType;
    private final ImageScale layout;
    private final boolean primaryFlag;

    /**
     * Nothing is checked here: a null channel type or layout makes isValid false and write throw
     * NullPointerException.
     */
    public TextureFormat(ColorMode channelType, ImageScale layout, boolean primaryFlag) {
        this.channelType = channelType;
        this.layout = layout;
        this.primaryFlag = primaryFlag;
    }

    /**
     * A null other throws NullPointerException.
     */
    public TextureFormat(TextureFormat other) {
        this(other.channelType, other.layout, other.primaryFlag);
    }

    public ColorMode getChannelType() {
        return channelType;
    }

    public ImageScale getLayout() {
        return layout;
    }

    public boolean getPrimaryFlag() {
        return primaryFlag;
    }

    /** True when the channels and a known layout are set. */
    public boolean isValid() {
        return channelType != null && layout != null && layout != ImageScale.UNKNOWN;
    }

    /** The same layout and flag with the given channels. */
    public TextureFormat withChannelType(ColorMode channels) {
        // Returns this when nothing changes; as instances are immutable, sharing is harmless, but
        // callers must not test identity for a change.
        return channels == channelType ? this : new TextureFormat(channels, layout, primaryFlag);
    }

    public TextureFormat withPrimaryFlag(boolean flag) {
        return flag == primaryFlag ? this : new TextureFormat(channelType, layout, flag);
    }

    /**
     * Always a new instance, unlike withPrimaryFlag.
     */
    public TextureFormat withToggledPrimaryFlag() {
        return new TextureFormat(channelType, layout, !primaryFlag);
    }

    /** The same format with colour channels instead of gray ones, or the reverse; depth stays depth. */
    public TextureFormat toggleColorGray() {
        if (channelType == ColorMode.COLOR) {
            return new TextureFormat(ColorMode.GRAY, layout, primaryFlag);
        }
        if (channelType == ColorMode.GRAY) {
            return new TextureFormat(ColorMode.COLOR, layout, primaryFlag);
        }
        // Depth and a null channel type come back unchanged.
        return this;
    }

    /** Writes the channels, the layout, the flag and an end mark; returns the bytes written (7). */
    public int write(DataOutputStream out) throws IOException {
        // Ordinals are stored, so reordering or inserting constants of ColorMode or ImageScale
        // changes the meaning of records already written. writeByte keeps only the low 8 bits.
        out.writeByte(channelType.ordinal());
        out.writeByte(layout.ordinal());
        out.writeBoolean(primaryFlag);
        out.writeInt(MAGIC);
        // 1 channel byte + 1 layout byte + 1 flag byte + 4 mark bytes = 7.
        return 7;
    }

    /** Reads a format written by write; null when the record is not one. */
    public static TextureFormat read(CountingDataInput in) throws IOException {
        // Unsigned reads give 0 to 255, never negative, so only the upper bounds need checking.
        int channel = in.readUnsignedByte();
        int scale = in.readUnsignedByte();
        boolean flag = in.readBoolean();
        // All 7 bytes are read before any check, so a rejected record has still been consumed.
        // readBoolean takes any nonzero byte as true.
        int magic = in.readInt();
        ColorMode[] channels = ColorMode.values();
        ImageScale[] scales = ImageScale.values();
        if (magic != MAGIC || channel >= channels.length || scale >= scales.length) {
            return null;
        }
        return new TextureFormat(channels[channel], scales[scale], flag);
    }

    @Override
    public boolean equals(Object o) {
        // Null or another type gives false; the enum fields can be compared with ==.
        return o instanceof TextureFormat t && t.channelType == channelType && t.layout == layout
                && t.primaryFlag == primaryFlag;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal formats hash alike as map keys.
        return Objects.hash(channelType, layout, primaryFlag);
    }

    @Override
    public String toString() {
        return channelType + "_" + layout + (primaryFlag ? "_FLAG1" : "");
    }
}
