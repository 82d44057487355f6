package unnamed;

/**
 * How a located item is shown: with the default view, the default mode, or leaving the view as it
 * is (UNSET). Also holds the interface switches that the settings change at run time.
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
}
