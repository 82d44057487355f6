package unnamed;

public class FileLines {


    /**
     * Writes the items as a text point file of the format, one point a line: x y z, then the red, green and blue of
     * the item's colour (a PTS file starts with the number of points). The points are moved by the transform when it
     * is given. Returns the options of the written file (its format, path and number of points); null when the format
     * is not a text point format or the file can't be written.
     */
    public static PropertyMap write(java.util.List<Item> items, java.nio.file.Path file,
                                    geometry.Matrix4dExt transform, FileFormat2 format) {
        // Any other format returns null before a file is opened, so nothing is created.
        if (file == null || (format != FileFormat2.XYZ && format != FileFormat2.PTS)) {
            return null;
        }
        // Null items write an empty point file; for PTS that is the single line "0".
        final java.util.List<Item> points = items == null ? java.util.List.of() : items;
        try (java.io.BufferedWriter out = java.nio.file.Files.newBufferedWriter(file,
                java.nio.charset.StandardCharsets.UTF_8)) {
            if (format == FileFormat2.PTS) {
                out.write(Integer.toString(points.size()));
                out.newLine();
            }
            for (Item item : points) {
                // The transform moves this new point, not the item's position.
                final geometry.Point3dExt p = new geometry.Point3dExt(item.getPosition());
                if (transform != null) {
                    transform.transform(p);
                }
                final int argb = item.getColor();
                // Locale.ROOT keeps '.' as the decimal separator. The alpha byte is dropped:
                // 0xFF336699 gives "51 102 153".
                out.write(String.format(java.util.Locale.ROOT, "%f %f %f %d %d %d", p.x, p.y, p.z,
                        (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF));
                out.newLine();
            }
        } catch (java.io.IOException e) {
            Log.logger.error("cannot write " + file + ": " + e.getMessage());
            return null;
        }
        final PropertyMap options = new PropertyMap();
        options.put("format", format.name());
        options.put("path", file.toString());
        options.put("count", points.size());
        return options;
    }
}
