package unnamed;

import java.awt.GraphicsEnvironment;

/**
 * Facts about the display that OpenGL panels need.
 */
public final class GLPanel {

    private GLPanel() {
    }

    /** Whether the program runs with a display (not headless). */
    public static boolean isNotHeadMode() {
        // This is also true when the JVM is started with java.awt.headless set.
        return !GraphicsEnvironment.isHeadless();
    }
}
