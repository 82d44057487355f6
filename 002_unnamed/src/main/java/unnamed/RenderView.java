/*
 * Declares a rendering view built on Java3D canvases, combining SettingsStore and Lifecycle. It
 * offers readiness, dirty, locked, busy and paused queries, and capability checks for items,
 * attachments and elements. Picking methods take a point and tolerance and return an int result,
 * and canvases are attached or bound by index. The contract also covers views, a state submission
 * hook and the pixel size.
 */
package unnamed;

import geometry.IntPoint;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3dExt;

import org.jogamp.java3d.Canvas3D;

public interface RenderView extends SettingsStore, Lifecycle {
    public boolean isReady();

    public boolean isDirty();

    public boolean isLocked();

    public boolean canHandle(Listenable item);

    public void setInteractive(boolean interactive);

    public void refresh();

    public boolean canAttach(Attachment2 attachment);

    public boolean canRender(Element2 element);

    public boolean isBusy();

    public int pickNode(int node, int flags, RenderContext context, Point3dExt point, double tolerance);

    public int pickEdge(int line, int flags, RenderContext context, Point3dExt point, double tolerance);

    public int pickFace(int triangle, int flags, RenderContext context, Point3dExt point, double tolerance);

    /**
     * Unlike the other pick methods, this one also takes a MigrationContext and a ray direction
     * alongside the point and tolerance.
     */
    public int pickWithContext(int contour, int flags, MigrationContext viewContext, RenderContext renderContext, Point3dExt point, Vector3dExt ray, double tolerance);

    public int getViewCount();

    public IntPoint createView(int w, RenderContext context);

    public int attachCanvas(Canvas3D canvas);

    public boolean hitTest(int n, int n2, RenderContext r);

    public void reset();

    public void bindCanvas(int i, Canvas3D canvas);

    public boolean isEnabledAt(int i);

    public boolean applyState(Manipulator mouseCoordX, RenderContext mouseCoordY);

    public void setRendering(boolean enabled);

    public boolean isPaused();

    public void submit(ChangeType type, boolean flag, Object payLoad);

    Point3fExt getSnapshot(int n, boolean n2);

    public int getWidth();

    public int getHeight();
}
