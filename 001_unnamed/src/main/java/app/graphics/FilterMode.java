package app.graphics;

/**
 * Quality class of a point of a point cloud: a standard measured point, a point of a foreign scan, an interpolated (pseudo) point, no point, a skimmed or cleaned point.
 */
public enum FilterMode {
    UNDEFINED,
    STANDARD,
    FOREIGN,
    PSEUDO,
    NOPOINT,
    SKIM,
    CLEANED;

    /** Points kept when an octree is built: valid measurements (no foreign, pseudo, missing, skimmed or cleaned point). */
    public static final RecordFilter octreeFilterPointQuality = new ExcludeSpecialPointFilter();

    /**
     * Code of the mode as stored in point records of the format: its position in this
     * enumeration for format 1, -1 when the format is not known.
     */
    public int ordinalFor(FilterStrategy format) {
        // Codes are ordinals, so reordering constants changes what FORMAT_V1 records store. Every
        // other format gets -1.
        return format == FilterStrategy.FORMAT_V1 ? ordinal() : -1;
    }


    /**
     * The modes by the byte code that point records of the format store for them (see {@link #ordinalFor}); the
     * codes are small, so the sample format of the record does not change them. Empty for an unknown format.
     */
    public static java.util.Map<Byte, FilterMode> codeMap(FilterStrategy format, unnamed.DataFormat sampleFormat) {
        java.util.Map<Byte, FilterMode> codes = new java.util.HashMap<>();
        for (FilterMode mode : values()) {
            int code = mode.ordinalFor(format);
            // A -1 code marks an unknown format, which leaves the map empty.
            if (code >= 0) {
                // All ordinals are below 128, so the byte cast keeps them positive and distinct.
                codes.put((byte) code, mode);
            }
        }
        return codes;
    }
}
