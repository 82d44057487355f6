package unnamed;

/** Writes the descriptor of a tiled station that has no project entry to take the values. */
public class ExcludedKeys {

    /**
     * Writes the station's descriptor with {@link Exporter2#export}: the resolution, file type and colour encoding
     * are passed on as the scan type, file value and colour scale of the same name (none when there is no such one).
     *
     * @return whether the file was written
     */
    public static boolean save(int pageIndex, Resolution resolution, java.nio.file.Path file, String name,
            geometry.Matrix4dExt transform, java.awt.Dimension sourceSize, java.awt.Dimension targetSize, int rowCount,
            int border, double angle, int zoom, boolean prepared, String chart, String mode, int offset, int step,
            int opacity, String caption, String note, int orientation, String description, java.util.Date timestamp,
            java.nio.file.Path sourceImage, Describable type, String baseName, app.graphics.FilterStrategy encoding,
            PropertyStore properties) {
        // Each value is matched to the constant of the same name; a value with no match reaches
        // export as null.
        return Exporter2.export(pageIndex, byName(ScanType.class, resolution), file, name, transform, sourceSize,
                targetSize, rowCount, border, angle, zoom, prepared, chart, mode, offset, step, opacity, caption, note,
                orientation, description, timestamp, sourceImage, byName(FileValue.class, type), baseName,
                byName(app.core.ColorScale.class, encoding), properties);
    }

    /** The constant of the enum with the other constant's name; null for none. */
    private static <E extends Enum<E>> E byName(Class<E> type, Enum<?> value) {
        // Null in gives null out.
        if (value == null) {
            return null;
        }
        for (E constant : type.getEnumConstants()) {
            // Names must match exactly, letter case included; the first match is returned.
            if (constant.name().equals(value.name())) {
                return constant;
            }
        }
        return null;
    }
}
