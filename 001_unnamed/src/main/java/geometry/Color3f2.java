package geometry;

import java.awt.Color;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * RGB colour with float components in [0, 1], convertible to and from AWT colours.
 */
public class Color3f2 extends Color3f {

    private static final long serialVersionUID = -4120512538718937164L;

    public Color3f2() {
    }

    public Color3f2(final float r, final float g, final float b) {
        super(r, g, b);
    }

    public Color3f2(final float[] v) {
        super(v);
    }

    public Color3f2(final Tuple3f t1) {
        super(t1);
    }

    public Color3f2(final Tuple3d t1) {
        super(t1);
    }

    /** The colour's red, green and blue scaled from [0, 255] to [0, 1]. */
    public Color3f2(final Color color) {
        // Alpha is dropped. Red 255 becomes 1.0, and 128 becomes about 0.502.
        this(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
    }

    /** Sets the components from the AWT colour. */
    public final void set(final Color color) {
        set(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
    }

    /** The AWT colour of these components, each clamped to [0, 1]. */
    public Color get() {
        // Clamping keeps the AWT float constructor from throwing on components outside [0, 1].
        return new Color(clamp(x), clamp(y), clamp(z));
    }

    public Color toColor() {
        return get();
    }

    private static float clamp(final float v) {
        // A NaN fails both comparisons and is returned unchanged, so the Color constructor then
        // throws.
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
