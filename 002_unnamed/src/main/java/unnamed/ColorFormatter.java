package unnamed;

import geometry.Vector3dExt;

import java.awt.Color;

/** Shades the colours of rendered surfaces by the light falling on them. */
public final class ColorFormatter {

    /** Share of the colour kept where no light falls. */
    public static final double AMBIENT = 0.3;

    private ColorFormatter() {
    }

    /**
     * The colour (ARGB) of a surface point lit from the light's direction and seen along the view direction: an
     * ambient share plus the diffuse share of the cosine between the normal (turned to face the viewer) and the
     * direction towards the light. Without a normal or light the colour is returned as it is.
     */
    public static Color shade(int argb, Vector3dExt normal, Vector3dExt lightDirection, Vector3dExt viewDirection) {
        Color base = new Color(argb, true);
        // A zero-length normal or light can't be normalized, so the colour is left as it is.
        if (normal == null || lightDirection == null || normal.lengthSquared() == 0.0
                || lightDirection.lengthSquared() == 0.0) {
            return base;
        }
        Vector3dExt n = new Vector3dExt(normal);
        n.normalize();
        // A normal pointing along the view direction faces away from the viewer; flipping it
        // lights back faces like front ones.
        if (viewDirection != null && n.dot(viewDirection) > 0.0) {
            n.negate();
        }
        Vector3dExt toLight = new Vector3dExt(lightDirection);
        toLight.normalize();
        // The light direction is where the light travels; negated, it points towards the light.
        toLight.negate();
        // Example: light at 60 degrees to the normal gives a cosine of 0.5, so factor = 0.3 + 0.7
        // × 0.5 = 0.65 and red 200 becomes 130; light from behind gives 0.3.
        double factor = AMBIENT + (1.0 - AMBIENT) * Math.max(0.0, n.dot(toLight));
        // Alpha is kept; only the colour channels are shaded.
        return new Color(scale(base.getRed(), factor), scale(base.getGreen(), factor), scale(base.getBlue(), factor),
                base.getAlpha());
    }

    private static int scale(int channel, double factor) {
        // Rounds and keeps the result within 0..255.
        return Math.max(0, Math.min(255, (int) Math.round(channel * factor)));
    }
}
