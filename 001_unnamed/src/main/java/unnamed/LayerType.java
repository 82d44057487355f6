package unnamed;

/**
 * The record layouts of the point-cloud layers: the attributes each point record holds. A record starts with the
 * point's coordinates (three floats), then its colour and intensity, then, as the layout asks, its normal (three
 * floats), a flag byte and a source id.
 */
public final class LayerType {

    /** Bytes of a point's coordinates: three floats. */
    public static final int COORDS_BYTES = 12;
    /** Bytes of a normal: three floats. */
    public static final int NORMAL_BYTES = 12;

    /** The layout of the legacy octree files: coordinates, colour and intensity, a source id of four bytes. */
    public static final FormatHeader LEGACY_HEADER = create(false, 4, false, 4);
    /** The layout of the points read into a layer: coordinates, colour and intensity. */
    public static final FormatHeader DEFAULT = create(false, 0, false, 4);
    /** The layout of a layer derived from another: coordinates, colour and intensity, a flag byte. */
    public static final FormatHeader DERIVED = create(false, 0, true, 4);

    private LayerType() {
    }

    /**
     * A record layout.
     *
     * @param normal        whether the records hold a normal
     * @param sourceIdBytes bytes of the source id, 0 for none
     * @param flag          whether the records hold a flag byte
     * @param colorBytes    bytes of the colour and intensity, 0 for none
     */
    public static FormatHeader create(boolean normal, int sourceIdBytes, boolean flag, int colorBytes) {
        // Argument order differs from record order: records are always coordinates, colour,
        // normal, flag, source id; e.g. LEGACY_HEADER holds 12 + 4 + 4 = 20 bytes, DEFAULT 16,
        // DERIVED 17.
        FormatHeader header = new FormatHeader();
        header.add(new AttributeRecord(AttributeKind.COORDS, COORDS_BYTES, DataFormat.FLOATING));
        // A colour size of 0 or less leaves the colour out; the same holds for the source id.
        if (colorBytes > 0) {
            header.add(new AttributeRecord(AttributeKind.COLOR_IRGB, colorBytes, DataFormat.UNSIGNED));
        }
        if (normal) {
            header.add(new AttributeRecord(AttributeKind.NORMAL, NORMAL_BYTES, DataFormat.FLOATING));
        }
        if (flag) {
            header.add(new AttributeRecord(AttributeKind.FLAG, 1, DataFormat.UNSIGNED));
        }
        if (sourceIdBytes > 0) {
            header.add(new AttributeRecord(AttributeKind.SOURCE_ID, sourceIdBytes, DataFormat.UNSIGNED));
        }
        return header;
    }
}
