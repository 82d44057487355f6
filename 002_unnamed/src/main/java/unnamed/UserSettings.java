package unnamed;

import java.awt.Font;
import java.util.prefs.Preferences;

/**
 * The user's display settings: background colour of the dark and the light theme, the scale
 * range (minimum scale and maximum zoom) and exposure of the image, the light limits and a few
 * behaviour switches. The values are shared; backup() keeps a copy that restoreBackup() puts
 * back, and saveSettings writes them to the application's preferences.
 */
public class UserSettings {

    /** How a view is opened when the user picks a target: in a new window. */
    public static final int OPEN_MODE = 1;
    /** How a view is opened from the project menu: in the current window. */
    public static final int DEFAULT_MODE = 0;

    /** Whether virtual (computed) elements are shown in the top view. */
    public static final boolean VIRTUAL = true;
    /** Whether physical (captured) elements are shown in the top view. */
    public static final boolean PHYSICAL = false;
    public static final boolean PAUSE_ON_IDLE = true;
    public static final boolean RESET_ON_SWITCH = false;
    public static final boolean REUSE_LAYER = true;

    /** Font style of emphasised entries. */
    public static final int emphasisStyle = Font.BOLD;

    private static final int LIGHT_INTENSITY_LIMIT = 200;
    private static final int AMBIENT_LIMIT = 100;

    /** Limits of the scale, zoom and exposure values. */
    private static final float MIN_SCALE_VALUE = 0.01f;
    private static final float MAX_SCALE_VALUE = 100.0f;
    private static final float MAX_EXPOSURE = 4.0f;
    /** Steps of adjustBrightness (stops) and adjustLevel (factor). */
    private static final float EXPOSURE_STEP = 0.5f;
    private static final float LEVEL_STEP = 1.25f;

    public static int backRed = 32;
    public static int backGreen = 32;
    public static int lightBackRed = 224;
    public static int lightBackGreen = 224;
    public static float minScale = 1.0f;
    public static float maxScale = 1.0f;
    public static float lightMinScale = 1.0f;
    public static float lightMaxScale = 1.0f;
    public static float exposure = 0.0f;
    public static boolean orientationChanged;

    private static float[] backup;

    static {
        // The first backup holds the starting values, so restoreBackup() works before any call to
        // backup().
        backup();
    }

    public static int getLightIntensityLimit() {
        return LIGHT_INTENSITY_LIMIT;
    }

    public static int getAmbientLimit() {
        return AMBIENT_LIMIT;
    }

    // Slider mappings: scales logarithmically over -100..100, exposure linearly

    public static int scaleToInt(float scale) {
        // Clamped to 0.01..100 first, so log10 gives -2..2 and the slider -100..100; a scale of 10
        // gives 50.
        float s = Math.max(MIN_SCALE_VALUE, Math.min(MAX_SCALE_VALUE, scale));
        return Math.round((float) (50.0 * Math.log10(s)));
    }

    public static float intToScale(int value) {
        // The inverse of scaleToInt: 50 gives 10, and -100 gives 0.01.
        return (float) Math.pow(10.0, value / 50.0);
    }

    public static int zoomToInt(float zoom) {
        return scaleToInt(zoom);
    }

    public static float intToZoom(int value) {
        return intToScale(value);
    }

    public static int exposureToInt(float exposure) {
        float e = Math.max(-MAX_EXPOSURE, Math.min(MAX_EXPOSURE, exposure));
        // Exposure from -4 to 4 maps linearly onto -100..100; 1.0 gives 25.
        return Math.round(e * 100.0f / MAX_EXPOSURE);
    }

    public static float intToExposure(int value) {
        // The inverse of exposureToInt: 25 gives 1.0.
        return value * MAX_EXPOSURE / 100.0f;
    }

    // Backup

    /** Keeps the current values for restoreBackup(). */
    public static synchronized void backup() {
        // This order is the index order restoreBackup() reads; keep the two in step.
        backup = new float[] { backRed, backGreen, lightBackRed, lightBackGreen, minScale, maxScale,
                lightMinScale, lightMaxScale, exposure };
    }

    public static synchronized void restoreBackup() {
        // Only backup() sets the array, and it always holds nine values.
        float[] b = backup;
        // The colour values are ints kept as floats, and they convert back exactly.
        backRed = (int) b[0];
        backGreen = (int) b[1];
        lightBackRed = (int) b[2];
        lightBackGreen = (int) b[3];
        minScale = b[4];
        maxScale = b[5];
        lightMinScale = b[6];
        lightMaxScale = b[7];
        exposure = b[8];
    }

    /** One exposure step brighter (or darker). */
    public static synchronized void adjustBrightness(boolean brighter) {
        float e = exposure + (brighter ? EXPOSURE_STEP : -EXPOSURE_STEP);
        // The result stays within -4 to 4 stops.
        exposure = Math.max(-MAX_EXPOSURE, Math.min(MAX_EXPOSURE, e));
    }

    /**
     * Widens (or narrows) the scale range one step; for colour images the light theme's range
     * too.
     */
    public static synchronized void adjustLevel(boolean wider, boolean color) {
        float f = wider ? LEVEL_STEP : 1.0f / LEVEL_STEP;
        // The minimum is divided and the maximum multiplied by 1.25 to widen the range; narrowing
        // uses 1 / 1.25 = 0.8.
        minScale = clampScale(minScale / f);
        maxScale = clampScale(maxScale * f);
        if (color) {
            lightMinScale = clampScale(lightMinScale / f);
            lightMaxScale = clampScale(lightMaxScale * f);
        }
    }

    private static float clampScale(float s) {
        // Keeps scales within 0.01 to 100.
        return Math.max(MIN_SCALE_VALUE, Math.min(MAX_SCALE_VALUE, s));
    }

    /** Writes the values to the preferences of the application. */
    public void saveSettings(AppContext2 context) {
        Preferences p = context.getPreferences();
        // Nothing is written without preferences.
        if (p == null) {
            return;
        }
        p.putInt("backRed", backRed);
        p.putInt("backGreen", backGreen);
        p.putInt("lightBackRed", lightBackRed);
        p.putInt("lightBackGreen", lightBackGreen);
        p.putFloat("minScale", minScale);
        p.putFloat("maxScale", maxScale);
        p.putFloat("lightMinScale", lightMinScale);
        p.putFloat("lightMaxScale", lightMaxScale);
        p.putFloat("exposure", exposure);
        p.putBoolean("orientationChanged", orientationChanged);
    }
}
