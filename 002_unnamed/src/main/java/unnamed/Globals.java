package unnamed;

/**
 * Switches read once from system properties.
 */
public final class Globals {

    /** Whether render items log what they draw (system property "render.debug"). */
    public static final boolean debug = Boolean.getBoolean("render.debug");

    /**
     * No instances. The switch is read once when the class loads, so a later change to the
     * property has no effect.
     */
    private Globals() {
    }
}
