package unnamed;

/** Colors as packed ints. */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * The colour lit by the lights: each light is a direction (a tuple or an axis) that the light shines along and a
     * weight; a surface whose normal faces a light gets the light's weight times the cosine, the sum (at most 1)
     * scales the colour's red, green and blue. Without a normal the colour is returned as it is; alpha is kept.
     */
    public static java.awt.Color shade(int argb, geometry.Normal normal, java.util.List<? extends javafx.util.Pair<?, Double>> lights) {
        java.awt.Color color = new java.awt.Color(argb, true);
        if (normal == null || lights == null || lights.isEmpty()) {
            return color;
        }
        double factor = 0.0;
        for (javafx.util.Pair<?, Double> light : lights) {
            double[] d = direction(light.getKey());
            // Lights of an unknown kind, of zero length or with no weight are skipped.
            if (d == null || light.getValue() == null) {
                continue;
            }
            // The light shines along d, so a surface facing it has a normal opposite d; hence the
            // minus sign on the dot product.
            double cos = -(normal.x * d[0] + normal.y * d[1] + normal.z * d[2]);
            // Surfaces facing away get nothing, and there is no ambient term: a colour no light
            // reaches turns black.
            if (cos > 0.0) {
                factor += light.getValue() * cos;
            }
        }
        // The cap keeps channels within 0 to 255: two head-on lights of weight 0.8 give 1, not
        // 1.6.
        factor = Math.min(1.0, factor);
        return new java.awt.Color((int) Math.round(color.getRed() * factor), (int) Math.round(color.getGreen() * factor),
                (int) Math.round(color.getBlue() * factor), color.getAlpha());
    }

    /** The unit direction of a light: a float or double tuple, or an axis; null for anything else or a zero vector. */
    private static double[] direction(Object light) {
        double x, y, z;
        if (light instanceof org.jogamp.vecmath.Tuple3f t) {
            x = t.x; y = t.y; z = t.z;
        } else if (light instanceof org.jogamp.vecmath.Tuple3d t) {
            x = t.x; y = t.y; z = t.z;
        } else if (light instanceof geometry.Axis a) {
            x = a.getX(); y = a.getY(); z = a.getZ();
        } else {
            return null;
        }
        double length = Math.sqrt(x * x + y * y + z * z);
        // Normalised so that only the weight sets the strength: (0,0,2) becomes (0,0,1).
        return length == 0.0 ? null : new double[] { x / length, y / length, z / length };
    }

    /** The ARGB int of the four components (0 to 255 each; higher bits are dropped). */
    public static int pack(int alpha, int red, int green, int blue) {
        // Masking stops one component spilling into the next: red 256 is stored as 0.
        return (alpha & 0xff) << 24 | (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
    }
}
