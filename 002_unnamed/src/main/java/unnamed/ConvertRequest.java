package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * A request for one of the four levels of a converted image (primary to quaternary), in a colour mode and,
 * optionally, for a range of rows. Requests are values: equal requests name the same cached image.
 */
public final class ConvertRequest {

    /**
     * Rows 0 to -1 is the whole-image form, for which hasValue is false.
     */
    public static final ConvertRequest PRIMARY = new ConvertRequest(0, ColorMode.COLOR, 0, -1);
    public static final ConvertRequest SECONDARY = new ConvertRequest(1, ColorMode.COLOR, 0, -1);
    public static final ConvertRequest TERTIARY = new ConvertRequest(2, ColorMode.COLOR, 0, -1);
    public static final ConvertRequest QUATERNARY = new ConvertRequest(3, ColorMode.COLOR, 0, -1);

    /** The request of a whole image at full resolution. */
    public static final ConvertRequest DEFAULT = PRIMARY;
    /** Conversion on: the images are shown in colour at the primary level. */
    public static final ConvertRequest ENABLED = PRIMARY;
    /** Conversion off: the images are shown in grey. */
    public static final ConvertRequest DISABLED = new ConvertRequest(0, ColorMode.GRAY, 0, -1);
    /** The request for the images of virtual stations: the last level. */
    public static final ConvertRequest VIRTUAL = QUATERNARY;

    /**
     * The array is indexed by level. Its length is also the bound read() checks a stored level
     * against, so a fifth level needs a name here.
     */
    private static final String[] LEVEL_NAMES = {"primary", "secondary", "tertiary", "quaternary"};

    /** The bits an element's flags carry once the image of the secondary, resp. tertiary, level is converted. */
    public static final int FLAG_B = 1 << 1;
    /**
     * FLAG_B is 2 and FLAG_C is 4, so both can be or-ed into one flags word.
     */
    public static final int FLAG_C = 1 << 2;

    private final int level;
    private final ColorMode mode;
    private final int from;
    private final int to;

    private ConvertRequest(int level, ColorMode mode, int from, int to) {
        this.level = level;
        this.mode = mode;
        this.from = from;
        this.to = to;
    }

    /** A copy of the other request. */
    public ConvertRequest(ConvertRequest other) {
        this(other.level, other.mode, other.from, other.to);
    }

    /** The level: 0 primary to 3 quaternary. */
    public int getLevel() {
        return level;
    }

    public boolean isPrimary() {
        return level == 0;
    }

    public boolean isSecondary() {
        return level == 1;
    }

    public boolean isTertiary() {
        return level == 2;
    }

    /** The size the level's image is made in: the original, the two zoom levels, then the thumbnail. */
    public ResizeSpec getResizeSpec() {
        // This depends on ResizeSpec listing its values in level order.
        return ResizeSpec.values()[level];
    }

    public ColorMode getColorMode() {
        return mode;
    }

    public ConvertRequest withMode(ColorMode newMode) {
        return new ConvertRequest(level, newMode, from, to);
    }

    /** The same request in grey when it is in colour, else in colour. */
    public ConvertRequest toggleColorMode() {
        return withMode(mode == ColorMode.COLOR ? ColorMode.GRAY : ColorMode.COLOR);
    }

    /** The same request in the other colour mode given (as {@link #withMode}). */
    public ConvertRequest withColorMode(ColorMode newMode) {
        return withMode(newMode);
    }

    /** The same request at the level the image of that size is made at (see {@link #getResizeSpec()}). */
    public ConvertRequest withResize(ResizeSpec spec) {
        // withResize takes the ordinal back as the level. The two stay in step only while
        // ResizeSpec has at most four values, otherwise getLabel fails on the level.
        return new ConvertRequest(spec.ordinal(), mode, from, to);
    }

    /**
     * The other level of the same pair: primary and secondary, tertiary and quaternary. With {@link #nextMajor()}
     * it reaches all four levels from any one, the nearest first.
     */
    public ConvertRequest nextMinor() {
        // XOR with 1 flips the low bit: 0↔1 and 2↔3. For example, tertiary (2) gives quaternary
        // (3).
        return new ConvertRequest(level ^ 1, mode, from, to);
    }

    /** The level at the same place in the other pair (primary and tertiary, secondary and quaternary). */
    public ConvertRequest nextMajor() {
        // XOR with 2 gives 0↔2 and 1↔3, so the result stays within 0 to 3.
        return new ConvertRequest(level ^ 2, mode, from, to);
    }

    /** The primary request when {@code primary}, else the secondary one, in the same mode and range. */
    public ConvertRequest withPrimary(boolean primary) {
        return new ConvertRequest(primary ? 0 : 1, mode, from, to);
    }

    /** The primary request when this is another level, else the secondary one. */
    public ConvertRequest togglePrimary() {
        // Secondary, tertiary and quaternary all give primary; only primary gives secondary.
        return withPrimary(!isPrimary());
    }

    /** The same request for rows {@code first} to {@code last} (last -1: to the end). */
    public ConvertRequest withRange(int first, int last) {
        return new ConvertRequest(level, mode, first, last);
    }

    /** The same request, for its range of rows when keepRange, else for the whole image. */
    public ConvertRequest derive(boolean keepRange) {
        // Both branches return a new object, never this one.
        return keepRange ? copy() : new ConvertRequest(level, mode, 0, -1);
    }

    /** True when the request is for a range of rows rather than the whole image. */
    public boolean hasValue() {
        // Rows 0..-1 gives false, while 0..10 or 5..-1 gives true.
        return from != 0 || to >= 0;
    }

    public ConvertRequest copy() {
        return new ConvertRequest(level, mode, from, to);
    }

    public String getLabel() {
        // For example, the secondary level in grey over rows 5 to 9 reads "secondary-gray[5..9]",
        // and the colour primary reads just "primary".
        return LEVEL_NAMES[level] + (mode == ColorMode.COLOR ? "" : "-" + mode.name().toLowerCase())
                + (hasValue() ? "[" + from + ".." + to + "]" : "");
    }

    /** Marks the end of a written request, to recognise a valid record when reading. */
    private static final int MAGIC = 0x52514331;

    /**
     * Writes the request as a stored image's key: level, colour mode, whether it was for a range of rows, and a
     * marker; 7 bytes. The rows themselves are not kept: a stored image is always a whole one.
     *
     * @return the number of bytes written
     */
    public int write(DataOutputStream out) throws IOException {
        // size() counts every byte written through the stream, so the difference is this record's
        // length: 1 + 1 + 1 + 4 = 7.
        int before = out.size();
        out.writeByte(level);
        out.writeByte(mode.ordinal());
        // Only whether a range was set is stored; from and to are dropped.
        out.writeBoolean(hasValue());
        out.writeInt(MAGIC);
        return out.size() - before;
    }

    /** Reads a request written by write (as the whole image's request); null when the record is not one. */
    public static ConvertRequest read(DataInputStream in) throws IOException {
        int level = in.readUnsignedByte();
        int mode = in.readUnsignedByte();
        // The range flag is read to keep the stream aligned, then dropped.
        in.readBoolean();
        int magic = in.readInt();
        // A misaligned or foreign record gives null instead of a wrong request. The stream has
        // still moved on 7 bytes.
        if (magic != MAGIC || level >= LEVEL_NAMES.length || mode >= ColorMode.values().length) {
            return null;
        }
        return new ConvertRequest(level, ColorMode.values()[mode], 0, -1);
    }

    @Override
    public boolean equals(Object obj) {
        // All four fields count, so a range request never equals the whole-image request of the
        // same level and mode. hashCode uses the same four fields.
        return obj instanceof ConvertRequest other && level == other.level && mode == other.mode
                && from == other.from && to == other.to;
    }

    @Override
    public int hashCode() {
        return Objects.hash(level, mode, from, to);
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
