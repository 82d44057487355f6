package unnamed;

/**
 * Modes of the scene: how tiles are culled against the view, who edits (user or validation), what is drawn,
 * and the display flags shared by the annotations.
 */
public enum Mode {
    /**
     * One enum covers culling, editing and drawing modes, and nothing ties a constant to its
     * group.
     */
    DEFAULT,
    HYBRID,
    LEGACY,
    BOUNDING_BOX_INTERSECTS_FRUSTUM,
    BOUNDING_SPHERE_INTERSECTS_FRUSTUM,
    BOUNDING_SPHERE_CENTRIC,
    INTERSECTS_FRUSTUM_ADAPTIVE,
    PROJECT_BB,
    PROJECT_BB_BERNARD,
    CLOSE_TO_PIXEL,
    EINSTEIN,
    USER,
    VALIDATION,
    TEXTS;

    /**
     * These flags are static, so they are shared by every constant and every scene.
     */
    private static boolean toggleMode;
    /**
     * Drawing starts on, while toggle mode and highlighting start off.
     */
    private static boolean drawFlag = true;
    private static boolean highlightFlag;

    /** @return whether the mode buttons toggle instead of selecting */
    public static boolean isToggleMode() {
        return toggleMode;
    }

    public static void setToggleMode(boolean value) {
        toggleMode = value;
    }

    /** @return whether annotations are drawn */
    public static boolean isDrawFlag() {
        return drawFlag;
    }

    public static void setDrawFlag(boolean value) {
        drawFlag = value;
    }

    /** @return whether annotations are highlighted */
    public static boolean isHighlightFlag() {
        return highlightFlag;
    }

    public static void setHighlightFlag(boolean value) {
        highlightFlag = value;
    }
}
