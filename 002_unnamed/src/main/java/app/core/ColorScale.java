package app.core;

/**
 * Versions of the colour encoding that normal and value images are written in, with whether a version stores an
 * alpha channel.
 */
public enum ColorScale {
    /** No known version: values in the red, green and blue channels, no alpha. */
    UNDEFINED(false),
    /** Values in the red, green and blue channels; no alpha. */
    FORMAT_V1(false);

    /**
     * With the constants as they stand, hasAlpha is false for every version.
     */
    private final boolean alpha;

    ColorScale(boolean alpha) {
        this.alpha = alpha;
    }

    /** True when images of this version carry an alpha channel. */
    public boolean hasAlpha() {
        return alpha;
    }
}
