/*
 * Pairs a display name with an AWT color and holds a fixed palette of eight such constants, listed
 * by values() in declaration order. getVector turns a color into 0-to-1 float components, and
 * toString gives the name alone.
 */
package unnamed;

import java.awt.Color;

import geometry.Color3f2;

/**
 * A color with a name, and the named colors of the palette.
 */
public class NamedColor {

    public static final NamedColor COLOR_WHITE = new NamedColor("White", Color.WHITE);
    public static final NamedColor COLOR_RED = new NamedColor("Red", Color.RED);
    public static final NamedColor COLOR_GREEN = new NamedColor("Green", Color.GREEN);
    public static final NamedColor COLOR_BLUE = new NamedColor("Blue", Color.BLUE);
    public static final NamedColor COLOR_YELLOW = new NamedColor("Yellow", Color.YELLOW);
    public static final NamedColor COLOR_LIGHT_GRAY = new NamedColor("Light gray", Color.LIGHT_GRAY);
    public static final NamedColor COLOR_DARK_GRAY = new NamedColor("Dark gray", Color.DARK_GRAY);
    public static final NamedColor COLOR_BLACK = new NamedColor("Black", Color.BLACK);

    /**
     * The constants must stay declared above this array, since static fields initialize in textual
     * order and a later one would still be null here.
     */
    private static final NamedColor[] VALUES = { COLOR_WHITE, COLOR_RED, COLOR_GREEN, COLOR_BLUE, COLOR_YELLOW,
            COLOR_LIGHT_GRAY, COLOR_DARK_GRAY, COLOR_BLACK };

    private final String name;
    private final Color color;

    public NamedColor(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    /** @return the named colors of the palette */
    public static NamedColor[] values() {
        // A fresh copy each call, so callers that reorder or overwrite the result leave the
        // palette itself unchanged.
        return VALUES.clone();
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    /** @return the color's components between 0 and 1 */
    public Color3f2 getVector() {
        // Each 0-255 component is scaled to 0-1: Color.RED gives (1, 0, 0), and a component of 128
        // gives about 0.502.
        return new Color3f2(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
    }

    @Override
    public String toString() {
        return name;
    }
}
