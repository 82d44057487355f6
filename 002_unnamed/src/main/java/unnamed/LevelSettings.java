package unnamed;

/**
 * The level of detail of the views: one for the normal mode, one for the alternate mode.
 */
public final class LevelSettings {

    /**
     * Both levels start at 0 and are shared by the whole application; get and set lock on the
     * class.
     */
    private static int level;
    private static int altLevel;

    private LevelSettings() {
    }

    /** @return the level of the alternate mode when asked, else of the normal mode */
    public static synchronized int get(boolean alternate) {
        return alternate ? altLevel : level;
    }

    public static synchronized void set(boolean alternate, int value) {
        if (alternate)
            altLevel = value;
        else
            level = value;
    }
}
