package unnamed;

import java.awt.GraphicsEnvironment;

/**
 * Switches of the running environment read by the tool dialogs.
 */
public class EnvironmentFlags {

    private static volatile boolean enabled;

    /** whether the program runs without a display */
    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
