package unnamed;

/**
 * How a located item is shown: with the default view, the default mode, or leaving the view as it
 * is (UNSET). Also holds the interface switches and the image adjustments (scale, factor,
 * brightness adjustment and gray levels, for colour and gray images) that the settings change at
 * run time.
 */
public enum SettingsManager {
    DEFAULT,
    DEFAULT_MODE,
    UNSET;

    /** Whether the walk mode of 3D views may be used. */
    public static volatile boolean walkingEnabled = true;
    /** Whether split pane toolbars show their extra toggle. */
    public static volatile boolean extraToggleEnabled = false;
    /** Whether split pane toolbars show their option toggle. */
    public static volatile boolean optionToggleEnabled = false;
    /** Font size of tree items on touch screens, in points. */
    public static volatile float touchScreenFontSize = 18f;

    /** Largest slider value of the page size in metric units. */
    private static final int PAGE_LIMIT = 1000;
    /** Largest slider value of the page size in imperial units (feet for PAGE_LIMIT metres). */
    private static final int PAGE_LIMIT_ALT = 3281;

    private static final float DEFAULT_SCALE = 1f;
    private static final float DEFAULT_FACTOR = 1f;
    private static final float DEFAULT_ADJUSTMENT = 0f;
    private static final int DEFAULT_MIN_LEVEL = 0;
    private static final int DEFAULT_MAX_LEVEL = 255;

    public static volatile float colorScale = DEFAULT_SCALE;
    public static volatile float colorFactor = DEFAULT_FACTOR;
    public static volatile float colorAdjustment = DEFAULT_ADJUSTMENT;
    public static volatile int colorMinLevel = DEFAULT_MIN_LEVEL;
    public static volatile int colorMaxLevel = DEFAULT_MAX_LEVEL;
    public static volatile float grayScale = DEFAULT_SCALE;
    public static volatile float grayFactor = DEFAULT_FACTOR;
    public static volatile int grayMinLevel = DEFAULT_MIN_LEVEL;
    public static volatile int grayMaxLevel = DEFAULT_MAX_LEVEL;

    public static int getPageLimit() {
        return PAGE_LIMIT;
    }

    public static int getPageLimitAlt() {
        return PAGE_LIMIT_ALT;
    }

    /** Puts every image adjustment back to its default. */
    public static void restoreBackup() {
        colorScale = DEFAULT_SCALE;
        colorFactor = DEFAULT_FACTOR;
        colorAdjustment = DEFAULT_ADJUSTMENT;
        colorMinLevel = DEFAULT_MIN_LEVEL;
        colorMaxLevel = DEFAULT_MAX_LEVEL;
        grayScale = DEFAULT_SCALE;
        grayFactor = DEFAULT_FACTOR;
        grayMinLevel = DEFAULT_MIN_LEVEL;
        grayMaxLevel = DEFAULT_MAX_LEVEL;
    }

    /** Factor of one contrast step and grey levels of one level step. */
    private static final float CONTRAST_STEP = 1.25f;
    private static final int LEVEL_STEP = 16;

    /** One contrast step higher (or lower): the colour and grey factors, kept between 0.1 and 10. */
    public static synchronized void adjustContrast(boolean higher) {
        // From 1, one step up gives 1.25, then 1.5625; one step down gives 0.8.
        float f = higher ? CONTRAST_STEP : 1f / CONTRAST_STEP;
        // A factor clamped at 10 or 0.1 does not return to its former value when the step is
        // reversed.
        colorFactor = Math.max(0.1f, Math.min(10f, colorFactor * f));
        grayFactor = Math.max(0.1f, Math.min(10f, grayFactor * f));
    }

    /**
     * Widens (or narrows) the grey level range one step, and for colour images the colour level range too; the
     * levels stay within 0..255 and the lowest below the highest.
     */
    public static synchronized void adjustLevel(boolean wider, boolean color) {
        int step = wider ? LEVEL_STEP : -LEVEL_STEP;
        // The grey levels always move; the colour levels only when color is set.
        int[] gray = shiftLevels(grayMinLevel, grayMaxLevel, step);
        grayMinLevel = gray[0];
        grayMaxLevel = gray[1];
        if (color) {
            int[] levels = shiftLevels(colorMinLevel, colorMaxLevel, step);
            colorMinLevel = levels[0];
            colorMaxLevel = levels[1];
        }
    }

    private static int[] shiftLevels(int min, int max, int step) {
        // Narrowing 0..255 gives 16..239; widening 0..255 leaves it as is. If a narrow step would
        // bring min to max or past it (e.g. 120..136), the old levels are kept.
        int newMin = Math.max(DEFAULT_MIN_LEVEL, min - step);
        int newMax = Math.min(DEFAULT_MAX_LEVEL, max + step);
        if (newMin >= newMax) {
            return new int[] {min, max};
        }
        return new int[] {newMin, newMax};
    }

    /** A scale as a slider value in hundredths. */
    public static int scaleToInt(float scale) {
        // Rounds to the nearest hundredth: 1.25 gives 125, and intToScale(125) gives back 1.25.
        return Math.round(scale * 100f);
    }

    public static float intToScale(int value) {
        return value / 100f;
    }

    /** A factor as a percentage. */
    public static int factorToPercent(float factor) {
        return Math.round(factor * 100f);
    }

    public static float percentToFactor(int percent) {
        return percent / 100f;
    }

    /** An adjustment as a slider value in hundredths. */
    public static int valueToSlider(float value) {
        return Math.round(value * 100f);
    }

    public static float sliderToValue(int value) {
        return value / 100f;
    }
}
