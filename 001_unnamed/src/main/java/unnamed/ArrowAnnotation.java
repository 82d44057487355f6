package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** Arrow line object with style options. */
public class ArrowAnnotation extends TwoPointShape {
	
    /** Source of the current drawing settings. */
    @Deprecated private CaptureDialog context;

	private Color fillColor = Colors.grid;
	private Color strokeColor = Colors.grid;

    /** Render the arrow-head. */
    boolean drawHead = false;

    /** Render the arrow-tail. */
    boolean drawTail = true;

    /** The most recent mouse cursor location. */
    private Point2D pointer = null;

    /** Line-drawing parameter for arrow. */
    private int strokeWidth;

    private Stroke stroke;
	private Composite normalComposite;
	private Composite hoverComposite;

    private AffineTransform transform = new AffineTransform();
    
    /** Arrow start point in screen coordinates. */
    private Point2D startScreen = new Point2D.Double() ;
    
    /** Arrow end point in screen coordinates. */
    private Point2D endScreen = new Point2D.Double() ;

    /** Pass in context for access to the drawing settings.
     * 
     * @param context source of the drawing settings
     */
    public ArrowAnnotation(CaptureDialog context) {
    	this.context = context;
    }

    @Override
    public void setPointer(Point2D pointerPoint) {
        this.pointer = pointerPoint;
    }

    @Override
    public void saveState() {
    	if (context != null) {
	        this.fillColor = context.getColor1();
	        this.strokeColor = context.getColor1();
	        this.strokeWidth = context.getStrokeWidth();
    	}
    }

    @Override
    public void restoreState() {
        context.setColor2(fillColor);
        context.setColor1(strokeColor);
        context.setStrokeWidth(strokeWidth);
    }

    /** Draw the arrow mark.
     * @param graphic the graphics to draw on
     */
    @Override
    public void draw(Graphics graphic, AffineTransform transform, boolean showAllHandles) {
    	boolean preview = Layer.isPreviewEnabled();
    	
    	if (startPoint == null) return;
    	
		if (pointer.distance(startPoint) < 5d) return;
        this.transform = transform;

        startScreen = toScreen(startPoint);

        if (endPoint != null) {
        	endScreen = toScreen(endPoint);
        	if (!preview) endScreen = toScreen(pointer);
        }
        else endScreen = toScreen(pointer);	//while no end point is set the end travels with the mouse pointer
        
        BasicStroke outlineStroke = new BasicStroke((float)(strokeWidth * transform.getScaleX()));

        double arrowBodyLength = strokeWidth * 4 * transform.getScaleX();
        double arrowHeadLength = strokeWidth * 2 * transform.getScaleY();
        GeometryUtil.drawArrow((Graphics2D) graphic, CaptureDialog.toDoublePoint(startScreen), CaptureDialog.toDoublePoint(endScreen),
        						arrowHeadLength, arrowBodyLength, drawHead, drawTail,
        						fillColor, strokeColor, stroke, outlineStroke, normalComposite, hoverComposite);
        if (showAllHandles) {
            drawHandles((Graphics2D) graphic, transform, false);
        }
    }

    /** Draws the handles at the start and end point of the arrow.
     * @param graph2d the current Graphics2D reference
     * @param canvasGraphicsTransform the transform to move the figure anywhere on the canvas
     * @param selectedIfMouseInBounds if true, report whether a handle is hit
     * @return true if handles are selected
     */
    @Override
    public boolean drawHandles(Graphics2D graph2d, AffineTransform canvasGraphicsTransform, boolean selectedIfMouseInBounds) {
        if (graph2d == null) return false;
        this.transform = canvasGraphicsTransform;
        
        AlphaComposite beared = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        DrawStyle tool = new DrawStyle(Color.green, Color.black, null, new BasicStroke(1.0f), beared, null, null);
        float MIN_SIZE = 15.0f;

        geometry.Point3 start = new geometry.Point3((float)startScreen.getX(), (float)startScreen.getY());
        geometry.Point3 end = new geometry.Point3((float)endScreen.getX(), (float)endScreen.getY());
        
        if (selectedIfMouseInBounds) {
            return GeometryUtil.hitTest(true, null, graph2d, start, tool, MIN_SIZE, canvasGraphicsTransform)
                    || GeometryUtil.hitTest(true, null, graph2d, end, tool, MIN_SIZE, canvasGraphicsTransform);
        }

        //show the end point handles
        GeometryUtil.hitTest(true, null, graph2d, start, tool, MIN_SIZE, canvasGraphicsTransform);
        GeometryUtil.hitTest(true, null, graph2d, end, tool, MIN_SIZE, canvasGraphicsTransform);
        return false;
    }

    private Point2D toScreen(Point2D pointToTransform) {
        Point2D p = pointToTransform;
        if(pointToTransform != null) p = transform.transform(pointToTransform, null);
        return p;
    }

	@Override
	public boolean isComplete() {
        if (endPoint != null) return true;
		return false;
	}
	
	@Override
	public Layer getType() {
		return Layer.ARROWS;
	}

    /** Whether the arrow line touches the cursor region of the context. */
	@Override
	public boolean intersectsBounds() {
		boolean preview = Layer.isPreviewEnabled();
		
		if (!isComplete()) return false;
		Rectangle2D cursorTile = context.getCursorRegion();
		if (cursorTile == null) return false;
		// without preview the line is tested at least once
		boolean first = !preview;
		for (double dx=-strokeWidth; first || dx<strokeWidth; dx++) {
			first = false;
			Line2D known = new Line2D.Double(startScreen, endScreen);
			if (known.intersects(cursorTile)) return true;
		}
		return false;
	}

}
