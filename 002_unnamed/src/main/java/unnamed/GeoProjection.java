package unnamed;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * The equirectangular projection of panoramas: a pixel's column gives the longitude (a full turn
 * over the width, 0 at the centre), its row the latitude (+90 degrees at the top row, -90 at the
 * bottom). Directions are y up, -z at the image centre.
 */
public final class GeoProjection {

    private GeoProjection() {
    }

    /** Writes the unit direction of pixel (row, column) of a width by height image into out. */
    public static void pixelToDirection(double row, double column, double width, double height, Object out) {
        // Uses pixel centres. Example: column 0 of a 360-wide image gives 2π·(0.5/360) − π, which
        // is −179.5 degrees.
        double lon = 2.0 * Math.PI * ((column + 0.5) / width) - Math.PI;
        // Example: row 0 of a 180-high image gives 90 − 0.5 = 89.5 degrees.
        double lat = 0.5 * Math.PI - Math.PI * ((row + 0.5) / height);
        double c = Math.cos(lat);
        double x = c * Math.sin(lon);
        double y = Math.sin(lat);
        // The minus sign puts longitude 0 at −z, the image centre.
        double z = -c * Math.cos(lon);
        if (out instanceof Tuple3d t) {
            t.set(x, y, z);
        } else if (out instanceof Tuple3f t) {
            // Computes in double and narrows to float only when storing.
            t.set((float) x, (float) y, (float) z);
        } else {
            // Refuses any other type rather than leaving out unchanged.
            throw new IllegalArgumentException("not a 3D tuple: " + out);
        }
    }

    public static void pixelToDirection(int row, int column, int width, int height, Object out) {
        // The casts select the double overload and avoid recursion.
        pixelToDirection((double) row, (double) column, (double) width, (double) height, out);
    }
}
