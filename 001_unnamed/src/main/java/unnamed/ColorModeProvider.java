package unnamed;

/**
 * Tells which colour mode the images of the current view are made in; colour until the view sets another.
 */
public final class ColorModeProvider {

    private static final ColorModeProvider INSTANCE = new ColorModeProvider();

    /**
     * Volatile, so other threads read the latest mode; it starts as COLOR.
     */
    private volatile ColorMode colorMode = ColorMode.COLOR;

    private ColorModeProvider() {
    }

    public static ColorModeProvider getInstance() {
        return INSTANCE;
    }

    public ColorMode getColorMode() {
        return colorMode;
    }

    public void setColorMode(ColorMode colorMode) {
        // A null mode falls back to COLOR, so getColorMode never returns null.
        this.colorMode = colorMode != null ? colorMode : ColorMode.COLOR;
    }
}
