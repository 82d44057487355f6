/*
 * Draws the capture dialog's diagram items over a base image and routes mouse input to the
 * dialog's current tool. Each update stores the canvas transform in the dialog and converts mouse
 * positions from screen coordinates back to image coordinates through its inverse. The dialog's
 * toolStack, currentTool, pending flag and transform are read and written directly, so selection
 * state lives in the dialog and the canvas only drives it. Clicks either select the first
 * selectable, visible item or pass the click to the current tool, and the dialog's controls are
 * updated after every click.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

final class DiagramCanvas extends ImagePanel {
    final CaptureDialog dialog;

    DiagramCanvas(CaptureDialog dialog, BufferedImage image, String label, String cropName)
    {
        super(image, label, cropName);
        this.dialog = dialog;
    }

    @Override
    public void update(Graphics g)
    {
        super.update(g);
        Point point = getMousePosition();
        // The dialog's transform is replaced on every paint, so later code that reads it uses the
        // transform from the last paint.
        dialog.transform = getTransform();

        for(Iterator i$ = dialog.toolStack.iterator(); i$.hasNext();)
        {
            DiagramItem item = (DiagramItem)i$.next();
            if(item instanceof Annotation)
            {
                Annotation annotation = (Annotation)item;
                if(point != null)
                {
                    Point2D.Double rawPoint = new Point2D.Double(point.getX(), point.getY());
                    // If inversion fails, the error is logged and the hover point stays at (0,0).
                    Point2D transformedPoint = new Point2D.Double();
                    try
                    {
                        transformedPoint = dialog.transform.inverseTransform(rawPoint, null);
                    }
                    catch(NoninvertibleTransformException e)
                    {
                        Log.logger.error(e);
                    }
                    annotation.setHoverPoint(transformedPoint);
                }
            }
            boolean showSelection = false;
            // Only the current tool is drawn as selected, and only when it reports itself
            // selectable.
            if(dialog.currentTool == item && item.isSelectable())
                showSelection = true;
            item.paint(g, dialog.transform, showSelection);
        }

    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        super.mouseMoved(event);
        // The current tool refreshes before the revalidate and repaint, so the next paint shows
        // its updated state.
        if(dialog.currentTool != null)
            dialog.currentTool.refresh();
        revalidate();
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
        super.mouseClicked(event);
        AffineTransform transform = dialog.canvas.getTransform();
        // With no current tool, a click selects the first eligible item, if one exists.
        if(dialog.currentTool == null)
        {
            selectFirstSelectable();
        }
        else if(dialog.pending)
        {
            // When a selection is pending, a click selects again; if no item qualifies, the
            // dialog's tools are cleared.
            if(!selectFirstSelectable())
                dialog.clearTools();
        }
        else
        {
            dialog.toPoint(dialog.currentTool.getPosition());
            dialog.currentTool.refresh();
            if(dialog.currentTool instanceof Annotation)
            {
                Point2D rawPoint = new Point2D.Double(event.getX(), event.getY());
                Point2D transformedPoint = rawPoint;
                try
                {
                    // Unlike the hover path, a failed inversion here falls back to the raw screen
                    // point instead of (0,0).
                    transformedPoint = transform.inverseTransform(rawPoint, null);
                }
                catch(NoninvertibleTransformException nte)
                {
                    Log.logger.error(nte);
                }
                ((Annotation)dialog.currentTool).clickAt(transformedPoint);
            }
        }
        dialog.updateControls();
    }

    private boolean selectFirstSelectable()
    {
        // Items are checked in toolStack iteration order, and the first one that is both
        // selectable and visible wins.
        for(Iterator i$ = dialog.toolStack.iterator(); i$.hasNext();)
        {
            DiagramItem item = (DiagramItem)i$.next();
            if(item.isSelectable() && item.isVisible())
            {
                dialog.currentTool = item;
                dialog.pending = true;
                item.select();
                return true;
            }
        }

        // When no item qualifies, the current tool and the pending flag are left as they were.
        return false;
    }
}
