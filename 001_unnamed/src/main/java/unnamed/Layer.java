package unnamed;

/**
 * Layers that marks are drawn and picked in: the annotation tools of a capture (arrows, rectangles,
 * circles, texts), the scene and its overlay; and the drawing flags shared by the annotations.
 */
public enum Layer {
    /**
     * Flags in order: line width, font size, color 1, color 2; e.g. TEXTS has a font size and both
     * colors but no line width.
     */
    NOTHING(false, false, false, false),
    ARROWS(true, false, true, false),
    RECTANGLES(true, false, true, true),
    CIRCLES(true, false, true, true),
    TEXTS(false, true, true, true),
    /**
     * NOTHING, SCENE and OVERLAY set no flag, so hasOptions() is false for them.
     */
    SCENE(false, false, false, false),
    OVERLAY(false, false, false, false);

    /**
     * These flags are static, shared by all layers rather than held per constant; preview starts
     * on, the others off. There is no synchronization.
     */
    private static boolean previewEnabled = true;
    private static boolean debugDraw;
    private static boolean highlight;
    private static boolean twoPointMode;

    private final boolean strokeWidth;
    private final boolean fontSize;
    private final boolean color1;
    private final boolean color2;

    Layer(boolean strokeWidth, boolean fontSize, boolean color1, boolean color2) {
        this.strokeWidth = strokeWidth;
        this.fontSize = fontSize;
        this.color1 = color1;
        this.color2 = color2;
    }

    /** @return whether marks of this layer have a line width */
    public boolean usesStrokeWidth() {
        return strokeWidth;
    }

    /** @return whether marks of this layer have a font size */
    public boolean usesFontSize() {
        return fontSize;
    }

    /** @return whether marks of this layer have a line or text color */
    public boolean usesColor1() {
        return color1;
    }

    /** @return whether marks of this layer have a fill or background color */
    public boolean usesColor2() {
        return color2;
    }

    /** @return whether marks of this layer have any option to set */
    public boolean hasOptions() {
        // True when any of the four flags is set.
        return strokeWidth || fontSize || color1 || color2;
    }

    /** @return whether annotations are previewed while drawn */
    public static boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public static void setPreviewEnabled(boolean value) {
        previewEnabled = value;
    }

    /** @return whether the text bounds are drawn for debugging */
    public static boolean isDebugDraw() {
        return debugDraw;
    }

    public static void setDebugDraw(boolean value) {
        debugDraw = value;
    }

    /** @return whether the texts are highlighted */
    public static boolean isHighlight() {
        return highlight;
    }

    public static void setHighlight(boolean value) {
        highlight = value;
    }

    /** @return whether shapes are drawn from two points (corner to corner) instead of center and corner */
    public static boolean isTwoPointMode() {
        return twoPointMode;
    }

    public static void setTwoPointMode(boolean value) {
        twoPointMode = value;
    }
}
