package unnamed;

/**
 * An enum with no constants: a holder of static members that can never be instantiated.
 */
public enum Exporter2 {
    ;

    /**
     * The keys of a station descriptor that describe its rendering rather than the station: an importer takes them
     * neither as the station's attributes nor as its further properties.
     */
    public static final String[] RESERVED_KEYS = {"scanType", "transform", "sourceSize", "targetSize", "rowCount",
            "border", "threshold", "maxLevel", "prepared", "description", "mode", "option", "comment", "timestamp",
            "sourceImage", "colorScale"};

    /**
     * Writes the descriptor of a station made from a rendered or tiled image, for stations that have no project to
     * take these values: a properties file holding the station's page, scan type, name, placement (the 16 values
     * of the matrix, row by row), image and target sizes, tiling (rows, border, threshold, deepest level, whether
     * it is prepared, mode), description, offset, step, alpha, subtitle, label, option, comment, time, source image,
     * file format, base name, colour scale and further properties.
     *
     * @return whether the file was written
     */
    public static boolean export(int pageIndex, ScanType scanType, java.nio.file.Path file, String name,
            org.jogamp.vecmath.Matrix4d transform, java.awt.Dimension sourceSize, java.awt.Dimension targetSize,
            int rowCount, int border, double threshold, int maxLevel, boolean prepared, String description,
            String mode, int offset, int step, int alpha, String subtitle, String label, int option, String comment,
            java.util.Date timestamp, java.nio.file.Path sourceImage, FileValue format, String baseName,
            app.core.ColorScale colorScale, PropertyStore properties) {
        java.util.Properties values = new java.util.Properties();
        values.setProperty("page", Integer.toString(pageIndex));
        values.setProperty("scanType", String.valueOf(scanType));
        // Properties rejects null values, so missing strings are stored as empty.
        values.setProperty("name", name == null ? "" : name);
        if (transform != null) {
            StringBuilder matrix = new StringBuilder();
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 4; column++) {
                    // Row by row, separated by single spaces with none in front; the identity
                    // gives "1.0 0.0 0.0 0.0 0.0 1.0 ...".
                    matrix.append(row + column == 0 ? "" : " ").append(transform.getElement(row, column));
                }
            }
            values.setProperty("transform", matrix.toString());
        }
        if (sourceSize != null) {
            // Written as "width height"; 640 by 480 gives "640 480".
            values.setProperty("sourceSize", sourceSize.width + " " + sourceSize.height);
        }
        if (targetSize != null) {
            values.setProperty("targetSize", targetSize.width + " " + targetSize.height);
        }
        values.setProperty("rowCount", Integer.toString(rowCount));
        values.setProperty("border", Integer.toString(border));
        values.setProperty("threshold", Double.toString(threshold));
        values.setProperty("maxLevel", Integer.toString(maxLevel));
        values.setProperty("prepared", Boolean.toString(prepared));
        values.setProperty("description", description == null ? "" : description);
        values.setProperty("mode", mode == null ? "" : mode);
        values.setProperty("offset", Integer.toString(offset));
        values.setProperty("step", Integer.toString(step));
        values.setProperty("alpha", Integer.toString(alpha));
        values.setProperty("subtitle", subtitle == null ? "" : subtitle);
        values.setProperty("label", label == null ? "" : label);
        values.setProperty("option", Integer.toString(option));
        values.setProperty("comment", comment == null ? "" : comment);
        if (timestamp != null) {
            // Milliseconds since the epoch. Transform, sizes, timestamp and source image are left
            // out entirely when null, so a reader must allow their keys to be absent.
            values.setProperty("timestamp", Long.toString(timestamp.getTime()));
        }
        if (sourceImage != null) {
            values.setProperty("sourceImage", sourceImage.toString());
        }
        // String.valueOf gives "null" for a missing format or colour scale, unlike the strings
        // above, which become empty.
        values.setProperty("format", String.valueOf(format));
        values.setProperty("baseName", baseName == null ? "" : baseName);
        values.setProperty("colorScale", String.valueOf(colorScale));
        if (properties != null) {
            // The prefix keeps further properties from clashing with the fixed keys.
            properties.forEach((key, value) -> values.setProperty("property." + key, String.valueOf(value)));
        }
        try {
            // A bare file name has no parent, and nothing is created for it.
            if (file.getParent() != null) {
                java.nio.file.Files.createDirectories(file.getParent());
            }
            try (java.io.Writer out = java.nio.file.Files.newBufferedWriter(file)) {
                // The name is written as the file's comment line, followed by the date line that
                // store always adds.
                values.store(out, name);
            }
            return true;
        } catch (java.io.IOException e) {
            Log.logger.error(e.getMessage());
            return false;
        }
    }
}
