package unnamed;

import geometry.Point3dExt;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Writes points as lines of ASCII point files (XYZ, PTS): "x y z r g b", or "x y z c" when the colour is kept encoded
 * as one number.
 */
public final class PointSerializer {

    private PointSerializer() {
    }

    /** Writes the point as one line. */
    public static void write(BufferedWriter writer, ColoredVertex point, boolean encoded) throws IOException {
        Point3dExt p = point.getPoint();
        StringBuilder line = new StringBuilder();
        // Doubles are appended in Java's own format, which may use exponent form such as 1.0E-4.
        line.append(p.x).append(' ').append(p.y).append(' ').append(p.z);
        int argb = point.getArgb();
        if (encoded) {
            // Written as a signed int, so opaque colours come out negative: 0xFF336699 gives
            // -13408615.
            line.append(' ').append(argb);
        } else {
            // Alpha is dropped; 0xFF336699 gives "51 102 153".
            line.append(' ').append((argb >> 16) & 0xff).append(' ').append((argb >> 8) & 0xff).append(' ').append(argb & 0xff);
        }
        writer.write(line.toString());
        writer.newLine();
    }
}
