/*
 * Describes one field of a point record and turns it into a decoder or writes it. createDecoder
 * picks a lambda by the field's kind. Each lambda checks that the buffer still holds size bytes,
 * reads its value, skips any padding up to size and fills the point record. encode writes the same
 * layout back from an Item and pads with zeros up to size. Fields of no known kind only consume
 * their bytes. Millimetre coordinates are offsets from the tile's lower corner.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A field of a point record ({@link RecordList}): what it holds, its size in bytes, how its value is stored, how it
 * combines with other fields and its name. A field of no known kind (made with a flag byte) is skipped when records
 * are decoded.
 */
public class RecordItem {

    /**
     * Null when the field was made from a flag byte.
     */
    private final ItemKind3 kind;
    /**
     * -1 for fields made with a known kind.
     */
    private final byte flag;
    /**
     * The width in bytes that decoders consume and encode fills, padding with zeros.
     */
    private final int size;
    private final FieldKind fieldKind;
    private final Options options;
    private final String name;
    /**
     * Names for some raw values of a flag field; empty for known kinds.
     */
    private final Map<Integer, String> values;

    public RecordItem(ItemKind3 kind, int size, FieldKind fieldKind, Options options, String name) {
        this.kind = kind;
        this.flag = -1;
        this.size = size;
        this.fieldKind = fieldKind;
        this.options = options;
        this.name = name;
        this.values = Collections.emptyMap();
    }

    /** A field of no known kind, marked by its flag byte, with names for some of its values. */
    public RecordItem(byte flag, int size, FieldKind fieldKind, Options options, String name, Map<Integer, String> values) {
        this.kind = null;
        this.flag = flag;
        this.size = size;
        this.fieldKind = fieldKind;
        this.options = options;
        this.name = name;
        // Copied, so later changes to the caller's map do not reach the field.
        this.values = values != null ? new HashMap<>(values) : Collections.emptyMap();
    }

    /** What the field holds; null for a field of no known kind. */
    public ItemKind3 getKind() {
        return kind;
    }

    public byte getFlag() {
        return flag;
    }

    public int getSize() {
        return size;
    }

    public FieldKind getFieldKind() {
        return fieldKind;
    }

    public Options getOptions() {
        return options;
    }

    public String getName() {
        return name;
    }

    public Map<Integer, String> getValues() {
        return Collections.unmodifiableMap(values);
    }

    /**
     * The decoder of the field: it reads the field's bytes from the buffer into the point record, false when the
     * buffer holds fewer bytes than the field. Coordinates in millimetres are relative to the lower corner of the
     * tile the records belong to (null: absolute); a field of no known kind is skipped.
     */
    public PointDecoder createDecoder(TileNode tile) {
        // An unknown field still consumes its size bytes, which keeps the following fields
        // aligned.
        if (kind == null) {
            return skipper();
        }
        switch (kind) {
            case COORDS:
                if (fieldKind == FieldKind.XYZ_MM_SIGNED) {
                    double ox;
                    double oy;
                    double oz;
                    // The origin is taken once, when the decoder is made, not for each record;
                    // without a tile or bounds the coordinates are absolute.
                    if (tile != null && tile.getBounds() != null) {
                        ox = tile.getBounds().getMin().x;
                        oy = tile.getBounds().getMin().y;
                        oz = tile.getBounds().getMin().z;
                    } else {
                        ox = 0;
                        oy = 0;
                        oz = 0;
                    }
                    return (buf, dst) -> {
                        if (buf.remaining() < size) {
                            return false;
                        }
                        // Example: x = 1500 with ox = 10.0 gives 10.0 + 1.5 = 11.5.
                        int x = buf.getInt();
                        int y = buf.getInt();
                        int z = buf.getInt();
                        // A 16-byte field skips the 4 bytes after the three ints.
                        skip(buf, size - 3 * Integer.BYTES);
                        dst.setPosition((float) (ox + x / 1000.0), (float) (oy + y / 1000.0), (float) (oz + z / 1000.0), 0);
                        return true;
                    };
                }
                // Any other coordinate kind is read as three floats.
                return (buf, dst) -> {
                    if (buf.remaining() < size) {
                        return false;
                    }
                    float x = buf.getFloat();
                    float y = buf.getFloat();
                    float z = buf.getFloat();
                    skip(buf, size - 3 * Float.BYTES);
                    dst.setPosition(x, y, z, 0);
                    return true;
                };
            case COLOR_IRGB:
                return (buf, dst) -> {
                    if (buf.remaining() < size) {
                        return false;
                    }
                    int argb = buf.getInt();
                    skip(buf, size - Integer.BYTES);
                    dst.setColor(argb);
                    return true;
                };
            case COLOR_RGB:
                return (buf, dst) -> {
                    if (buf.remaining() < size) {
                        return false;
                    }
                    // Masking with 0xFF turns the signed bytes into 0 to 255, and alpha is forced
                    // opaque: bytes FF, 80, 00 give 0xFFFF8000.
                    int r = buf.get() & 0xFF;
                    int g = buf.get() & 0xFF;
                    int b = buf.get() & 0xFF;
                    skip(buf, size - 3);
                    dst.setColor(0xFF000000 | r << 16 | g << 8 | b);
                    return true;
                };
            case COLOR_INTENSITY:
                return (buf, dst) -> {
                    if (buf.remaining() < size) {
                        return false;
                    }
                    // The intensity is copied into all three channels as a grey: 0x40 gives
                    // 0xFF404040.
                    int i = buf.get() & 0xFF;
                    skip(buf, size - 1);
                    dst.setColor(0xFF000000 | i << 16 | i << 8 | i);
                    return true;
                };
            case SOURCE_ID:
                return (buf, dst) -> {
                    if (buf.remaining() < size) {
                        return false;
                    }
                    // Fields of 4 bytes or more read an unsigned int. Smaller fields read only
                    // their first byte as unsigned and skip the rest.
                    long id = size >= Integer.BYTES ? buf.getInt() & 0xFFFFFFFFL : buf.get() & 0xFFL;
                    skip(buf, size - (size >= Integer.BYTES ? Integer.BYTES : 1));
                    dst.setIds(new long[] {id});
                    return true;
                };
            case NORMAL:
                return (buf, dst) -> {
                    if (buf.remaining() < size) {
                        return false;
                    }
                    // The encoded normal is handed to the record unchanged.
                    int encoded = buf.getInt();
                    skip(buf, size - Integer.BYTES);
                    dst.setNormal(encoded);
                    return true;
                };
            default:
                // quality and flag bytes are not kept in the point record
                return skipper();
        }
    }

    /**
     * Writes the field of the point: the inverse of {@link #createDecoder}. Quality, flag and unknown fields are
     * written as zeros; a field wider than its value is filled with zeros.
     */
    public void encode(java.io.DataOutputStream out, Item point, TileNode tile) throws java.io.IOException {
        // Counts the bytes produced, so the padding loop can fill the rest of the field.
        int written = 0;
        if (kind != null) {
            switch (kind) {
                case COORDS: {
                    geometry.Point3dExt p = point.getPosition();
                    if (fieldKind == FieldKind.XYZ_MM_SIGNED) {
                        geometry.Point3dExt origin = tile != null && tile.getBounds() != null ? tile.getBounds().getMin() : null;
                        // Subtracts the origin and rounds to the nearest millimetre: x = 11.5 with
                        // origin 10.0 writes 1500.
                        out.writeInt((int) Math.round((p.x - (origin != null ? origin.x : 0)) * 1000.0));
                        out.writeInt((int) Math.round((p.y - (origin != null ? origin.y : 0)) * 1000.0));
                        out.writeInt((int) Math.round((p.z - (origin != null ? origin.z : 0)) * 1000.0));
                    } else {
                        out.writeFloat((float) p.x);
                        out.writeFloat((float) p.y);
                        out.writeFloat((float) p.z);
                    }
                    // 12 bytes in both branches: three ints or three floats.
                    written = 12;
                    break;
                }
                case COLOR_IRGB:
                    out.writeInt(point.getColor());
                    written = Integer.BYTES;
                    break;
                case COLOR_RGB:
                    // writeByte keeps only the low 8 bits, so the shifts pick red, green and blue;
                    // alpha is not written.
                    out.writeByte(point.getColor() >> 16);
                    out.writeByte(point.getColor() >> 8);
                    out.writeByte(point.getColor());
                    written = 3;
                    break;
                case COLOR_INTENSITY: {
                    int c = point.getColor();
                    // Writes the mean of the three channels: 48, 96 and 144 give 96.
                    out.writeByte((((c >> 16) & 0xFF) + ((c >> 8) & 0xFF) + (c & 0xFF)) / 3);
                    written = 1;
                    break;
                }
                case SOURCE_ID:
                    if (size >= Integer.BYTES) {
                        // The owner id is cut to an int or to a byte, matching the width the
                        // decoder reads.
                        out.writeInt((int) point.getOwnerId());
                        written = Integer.BYTES;
                    } else {
                        out.writeByte((int) point.getOwnerId());
                        written = 1;
                    }
                    break;
                case NORMAL: {
                    geometry.Vector3fExt n = point.getNormal();
                    // The components are passed in x, z, y order, and a missing normal is written
                    // as 0.
                    out.writeInt(n != null ? NormalMapEncoder.encodeDirection(n.x, n.z, n.y, 1) : 0);
                    written = Integer.BYTES;
                    break;
                }
                default:
                    break;
            }
        }
        // Pads up to size; if the value already filled the field, nothing is added.
        for (int i = written; i < size; i++) {
            out.writeByte(0);
        }
    }

    /**
     * Consumes the field's bytes without changing the point record.
     */
    private PointDecoder skipper() {
        return (buf, dst) -> {
            if (buf.remaining() < size) {
                return false;
            }
            skip(buf, size);
            return true;
        };
    }

    private static void skip(ByteBuffer buf, int bytes) {
        // Zero or negative counts are ignored, so a field exactly as wide as its value skips
        // nothing.
        if (bytes > 0) {
            buf.position(buf.position() + bytes);
        }
    }

    @Override
    public String toString() {
        // Shows the field's name, or its kind when it has no name, followed by its size in bytes.
        return (name != null ? name : String.valueOf(kind)) + ":" + size;
    }
}
