package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * {@link ImagePanel} used by {@link CaptureDialog} that draws the dialog's
 * annotations and lets the user select and edit them with the mouse.
 */
final class SelectionCanvas extends ImagePanel {

    final CaptureDialog host;

    /**
     * Creates a new canvas for the given dialog.
     *
     * @param dialog the owning capture dialog
     * @param image  the image to display
     * @param title  passed on to {@link ImagePanel}
     * @param desc   passed on to {@link ImagePanel}
     */
    SelectionCanvas(CaptureDialog dialog, BufferedImage image, String title, String desc) {
        super(image, title, desc);
        this.host = dialog;
    }

    /**
     * Paints via the superclass, stores this panel's current transform in the
     * dialog and draws every annotation. Pointed annotations receive the mouse
     * position mapped back through the transform; the draw flag is set for the
     * current tool when it is complete.
     *
     * @param g the graphics context from the repaint pass
     */
    @Override
    public void update(Graphics g) {
        super.update(g);
        Point pos = getMousePosition();

        host.transform  = this.getTransform();

        for(Annotation tool : host.tools) {
            if(tool instanceof PointedAnnotation){
                PointedAnnotation pa = (PointedAnnotation)tool;
                if(pos != null){
                    Point2D dest = new Point2D.Double(pos.getX(),pos.getY());
                    Point2D source = new Point2D.Double();
                    try {
                        source = host.transform.inverseTransform(dest,null);
                    } catch (NoninvertibleTransformException e) {
                        Log.Logs.error(e);
                    }
                    pa.setPointer(source);
                }
            }
            tool.draw(g, host.transform, host.currentTool == tool && tool.isComplete());
        }
    }

    /**
     * Saves the current tool's state, if any, and refreshes the canvas
     * whenever the mouse moves over it.
     *
     * @param e the mouse movement event
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        if(host.currentTool != null) {
            host.currentTool.saveState();
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Handles a click on the canvas.
     *
     * <p>Without a current tool, the first available annotation is selected.
     * If the current tool is not pending, its type is selected in the dialog,
     * its state is saved and, for a {@link PointedAnnotation}, the clicked
     * point mapped back through the canvas transform is added. If it is
     * pending, the next available annotation is selected, or the dialog's
     * tools are pruned when none is found. The dialog is refreshed in every
     * case.</p>
     *
     * @param e the mouse click event
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        AffineTransform tx = host.canvas.getTransform();

        if(host.currentTool == null){
            selectFirstAvailable();
        } else if(!host.toolPending) {
            host.selectTool(host.currentTool.getType());
            host.currentTool.saveState();

            if(host.currentTool instanceof PointedAnnotation) {
                Point2D point = new Point2D.Double(e.getX(), e.getY());

                try {
                    point = tx.inverseTransform(point, null);
                } catch (NoninvertibleTransformException ex) {
                    Log.Logs.error(ex);
                }

                ((PointedAnnotation)host.currentTool).addPoint(point);
            }
        } else if(!selectFirstAvailable()) {
            host.pruneTools();
        }

        host.refreshControls();
    }

    /**
     * Makes the first complete annotation that intersects its bounds the
     * dialog's pending current tool and restores its state.
     *
     * @return {@code true} if an annotation was selected; {@code false} otherwise.
     */
    private boolean selectFirstAvailable() {
        for(Annotation t : host.tools) {
            if(!t.isComplete()) continue;
            if(!t.intersectsBounds()) continue;

            host.currentTool = t;
            host.toolPending = true;
            t.restoreState();
            return true;
        }
        return false;
    }

}
