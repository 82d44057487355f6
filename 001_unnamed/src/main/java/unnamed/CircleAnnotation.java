package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** Ellipse annotation object with style options. */
public class CircleAnnotation extends TwoPointShape {

    /** Source of the current drawing settings. */
    private CaptureDialog context;

	private Color fillColor = new Color(0, 0, 0, 0x03);
	private Color strokeColor = Colors.grid;

    double radiusX = 5d;

    double radiusY = 5d;

    boolean filled = false;

    boolean stroked = true;

    /** The most recent mouse cursor location. */
    private Point2D pointer = null;

    /** Line-drawing parameter for ovals. */
    private int strokeWidth;

    /** Screen-space corners: top-left and bottom-right. */
    private Point2D[] corners = new Point2D[2];

    /** Pass in context for access to the drawing settings.
     * 
     * @param context source of the drawing settings
     */
    public CircleAnnotation(CaptureDialog context) {
    	this.context = context;
    }

    @Override
    public void setPointer(Point2D pointerPoint) {
        this.pointer = pointerPoint;
    }

    @Override
    public void saveState() {
    	if (context != null) {
	        this.fillColor = context.getColor2();
	        this.strokeColor = context.getColor1();
	        this.strokeWidth = context.getStrokeWidth();
    	}
    }

    @Override
    public void restoreState() {
    	if (context != null) {
            context.setColor1(strokeColor);
            context.setColor2(fillColor);
            context.setStrokeWidth(strokeWidth);
    	}
    }

    /** 
     * @param graphic the graphics to draw on
     */
    @Override
    public void draw(Graphics graphic, AffineTransform transform, boolean showAllHandles) {
    	if (startPoint == null) return;

        Point2D cursor = pointer;
        
        BasicStroke stroke = new BasicStroke((float)(strokeWidth * transform.getScaleX()));
        if (this.updateCorners(cursor, transform)) {
            int width = (int) (corners[1].getX() - corners[0].getX());
            int height = (int) (corners[1].getY() - corners[0].getY());
            
	        Ellipse2D.Double figure = new Ellipse2D.Double(corners[0].getX(), corners[0].getY(), width, height);
	        GeometryUtil.drawShape((Graphics2D)graphic, figure, strokeColor, stroke, fillColor, true, true, null);
	        
	        if (showAllHandles && isComplete()) {
	            drawHandles((Graphics2D) graphic, transform, false);
	        }
        }
       
    }

    /** Draws the corner handles, or hit-tests them.
     * @param graph2d the current Graphics2D reference
     * @param canvasGraphicsTransform the transform to move the figure anywhere on the canvas
     * @param selectedIfMouseInBounds if true, report whether a handle is hit
     * @return true if handles were selected
     */
    @Override
    public boolean drawHandles(Graphics2D graph2d, AffineTransform canvasGraphicsTransform, boolean selectedIfMouseInBounds) {
    	if (graph2d == null) return false;

		AlphaComposite beared = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		DrawStyle tool = new DrawStyle(Color.green, Color.black, null, new BasicStroke(1.0f), beared, null, null);
        float MIN_SIZE = 15.0f;

        geometry.Point3 topleft = new geometry.Point3((float)corners[0].getX(), (float)corners[0].getY());
        geometry.Point3 topright = new geometry.Point3((float)corners[1].getX(), (float)corners[0].getY());
        geometry.Point3 bottomright = new geometry.Point3((float)corners[1].getX(), (float)corners[1].getY());
        geometry.Point3 bottomleft = new geometry.Point3((float)corners[0].getX(), (float)corners[1].getY());

        if (selectedIfMouseInBounds) {
            return GeometryUtil.hitTest(true, null, graph2d, topleft, tool, MIN_SIZE, canvasGraphicsTransform)
                    || GeometryUtil.hitTest(true, null, graph2d, topright, tool, MIN_SIZE, canvasGraphicsTransform)
                    || GeometryUtil.hitTest(true, null, graph2d, bottomright, tool, MIN_SIZE, canvasGraphicsTransform)
                    || GeometryUtil.hitTest(true, null, graph2d, bottomleft, tool, MIN_SIZE, canvasGraphicsTransform);
        }

        //show the corner handles
        GeometryUtil.hitTest(true, null, graph2d, topleft, tool, MIN_SIZE, canvasGraphicsTransform);
        GeometryUtil.hitTest(true, null, graph2d, topright, tool, MIN_SIZE, canvasGraphicsTransform);
        GeometryUtil.hitTest(true, null, graph2d, bottomright, tool, MIN_SIZE, canvasGraphicsTransform);
        GeometryUtil.hitTest(true, null, graph2d, bottomleft, tool, MIN_SIZE, canvasGraphicsTransform);
        
        return false;
    }

    /** Compute the screen-space corners from the start point and the end point, or the pointer while no end point is set.
     * 
     * @param point the pointer position
     * @param currentTransform the transform to screen coordinates
     * @return true if a start point is set
     */
	private boolean updateCorners(Point2D point, AffineTransform currentTransform) {
        if (startPoint != null) {
	        Point2D origin = currentTransform.transform(startPoint, null);
	        Point2D reference;
	        if (this.endPoint == null) reference = currentTransform.transform(point, null);
	        else reference = currentTransform.transform(this.endPoint, null);
	        this.corners[0] = new Point2D.Double(Math.min(origin.getX(), reference.getX()), Math.min(origin.getY(), reference.getY()));
	        this.corners[1] = new Point2D.Double(Math.max(origin.getX(), reference.getX()), Math.max(origin.getY(), reference.getY()));
	        return true;
        }
        return false;
	}

	@Override
	public boolean isComplete() {
        if (endPoint != null) return true;
		return false;
	}
	
	@Override
	public Layer getType() {
		return Layer.CIRCLES;
	}

	@Override
	public boolean intersectsBounds() {
		if (corners[0]==null || corners[1]==null) return false;
		
		Rectangle2D cursorTile = context.getCursorRegion();
		if (cursorTile == null) return false;
		
		boolean selected = false;
		
		double globalWidth = (int) (corners[1].getX() - corners[0].getX());
		double globalHeight = (int) (corners[1].getY() - corners[0].getY());
		
		Ellipse2D figure = new Ellipse2D.Double(corners[0].getX(), corners[0].getY(), globalWidth, globalHeight);
		
		Rectangle2D hover = cursorTile;
		if (figure.intersects(hover) && !figure.contains(hover))
			selected = true;
		return selected;
	}
}
