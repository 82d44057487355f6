package unnamed;

import java.awt.GraphicsEnvironment;

/**
 * Switches of the running environment read by the tool dialogs. The enabled switch starts on, so that the
 * blocking dialog task does not bump the shared Counter2 count.
 */
public class EnvironmentFlags {

    private static volatile boolean enabled = true;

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
