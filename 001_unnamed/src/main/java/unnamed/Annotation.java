package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/** Interface for annotation objects. */
public interface Annotation {

    /** Take the current style settings from the context. */
    void saveState();

    /** Write the annotation's style settings back to the context. */
    @Deprecated
    void restoreState();

    /** Draw the annotation. */
    void draw(Graphics graphic, AffineTransform transform, boolean showAllHandles);
    
    /** Type of this annotation. */
    Layer getType();

    /** Return the status indicating if the annotation has been fully drawn. */
    boolean isComplete();

    /** Whether the annotation touches the cursor region of the context. */
    boolean intersectsBounds();

    /** Show the handles needed to adjust the resizing and manipulation of the figure.
     *  
     * @param graph2d the current Graphics2D reference
     * @param canvasGraphicsTransform the transform to move the figure anywhere on the canvas
     * @param selectedIfMouseInBounds if true, report whether a handle is hit
     * @return true if handles were selected
     */
    boolean drawHandles(Graphics2D graph2d, AffineTransform canvasGraphicsTransform, boolean selectedIfMouseInBounds);

    /** Layer index of the annotation; 0 by default. */
    default int getLayer() { return 0; }

}
