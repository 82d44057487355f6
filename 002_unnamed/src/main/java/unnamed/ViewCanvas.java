/*
 * Extends Canvas3D with on-screen and offscreen constructors that pass straight to the base class,
 * and keeps one static Counter2 array shared by every canvas through a getter and setter.
 */
package unnamed;

import java.awt.GraphicsConfiguration;

import org.jogamp.java3d.Canvas3D;

public class ViewCanvas extends Canvas3D {
    private static Counter2[] cachedNodes = null;

    public ViewCanvas(GraphicsConfiguration gc) {
        super(gc);
    }

    public ViewCanvas(GraphicsConfiguration gc, boolean offscreen) {
        super(gc, offscreen);
    }

    static {
        if (getCachedNodes() != null) {
            setCachedNodes(new Counter2[4]);
        }
    }

    public static void setCachedNodes(Counter2[] cachedNodes) {
        ViewCanvas.cachedNodes = cachedNodes;
    }

    public static Counter2[] getCachedNodes() {
        return cachedNodes;
    }
}
