package unnamed;

import geometry.Matrix4dExt;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.jogamp.vecmath.Point3d;

/**
 * Writes points to a text point-cloud file. XYZ files hold one "x y z r g b" line a point; PTS files start with
 * the number of points and hold one "x y z intensity r g b" line a point.
 */
public final class CloudWriter {

    private CloudWriter() {
    }

    /**
     * @param points    the points to write
     * @param file      the file written (replaced if it exists)
     * @param transform moves the points before they are written; null writes them as they are
     * @param format    the text format
     * @return what was written: the file ("file") and the number of points ("count"); null if it could not be written
     */
    public static ConfigMap write(List<PositionedColor> points, Path file, Matrix4dExt transform, FileFormat2 format) {
        // Missing input gives null, the same answer as a failed write, and no file is made.
        if (points == null || file == null || format == null) {
            return null;
        }
        int count = 0;
        // The file is created or truncated; a write failing midway leaves a partial file and
        // returns null.
        try (BufferedWriter out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            if (format == FileFormat2.PTS) {
                // The header counts every list entry, nulls included, while nulls are skipped
                // below, so it can be larger than the number of lines.
                out.write(Integer.toString(points.size()));
                out.newLine();
            }
            // One point reused for every entry; the transform changes only this copy, never the
            // source points.
            Point3d p = new Point3d();
            for (PositionedColor point : points) {
                if (point == null) {
                    continue;
                }
                p.set(point.getX(), point.getY(), point.getZ());
                if (transform != null) {
                    transform.transform(p);
                }
                int argb = point.getArgb();
                // Example: argb 0x80FF8000 gives r 255, g 128, b 0; the PTS intensity column comes
                // from getAlphaByte, not from these bits.
                int r = (argb >> 16) & 0xff;
                int g = (argb >> 8) & 0xff;
                int b = argb & 0xff;
                if (format == FileFormat2.PTS) {
                    // Locale.ROOT keeps '.' as the decimal separator in any locale; six fraction
                    // digits each.
                    out.write(String.format(Locale.ROOT, "%.6f %.6f %.6f %d %d %d %d", p.x, p.y, p.z,
                            point.getAlphaByte(), r, g, b));
                } else {
                    out.write(String.format(Locale.ROOT, "%.6f %.6f %.6f %d %d %d", p.x, p.y, p.z, r, g, b));
                }
                out.newLine();
                // Counts written lines only, so skipped nulls are not in the returned count.
                count++;
            }
        } catch (IOException e) {
            Log.Logs.error(Log.describe(e));
            return null;
        }
        ConfigMap written = new ConfigMap();
        written.put("file", file.toString());
        written.put("count", count);
        return written;
    }
}
