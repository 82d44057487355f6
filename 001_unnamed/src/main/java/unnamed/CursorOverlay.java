/*
 * Draws a vertical cursor band over an image and tests points against it. The cursor stands at
 * origin, in image coordinates. paintMarker maps origin through an AffineTransform into screen
 * space. There the band runs from image row 0 to the image's height, and its half-width is 20
 * units times the transform's X scale. The same method either tests a point (oncheck false,
 * nothing drawn) or paints (oncheck true), and selected or highlighted only widen the painted
 * band.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import unnamed.Point2;

public class CursorOverlay {
	private BufferedImage image=null;
	private boolean       highlighted=false;
	private boolean       selected=false;
	private Point2        origin=null;

	public Point2 getOrigin() {
		return(origin);
	}

	public CursorOverlay (BufferedImage image) {
		setImage(image);
	}

	public void setImage(BufferedImage image) {
		this.image=image;
	}
	public boolean isHighlighted() {
		return(highlighted);
	}
	public void setHighlighted(boolean highlighted) {
		this.highlighted=highlighted;
	}
	public boolean isSelected() {
		return(selected);
	}
	public void setSelected(boolean selected) {
		this.selected=selected;
	}

	public void setOrigin(Point2 pt) {
		this.origin=new Point2(pt);
	}

	/**
	 * Returns true only in test mode, when check (in image coordinates) falls inside the narrow
	 * band; in paint mode it returns false. With a null origin nothing is tested or drawn. g2d may
	 * be null in test mode, but image must be set because its height bounds the band.
	 */
	public boolean paintMarker(boolean oncheck,Point2 check,Graphics2D g2d,float sizeFactor,AffineTransform transform) {
		boolean isCursor = false;
		if (origin==null) {
			return(false);
		}
		var clr=Color.WHITE;
		if (g2d!=null) {
			clr=g2d.getColor();
		}
		Point2 gCheck      =null;
		Point2 gPoint      =null;
		Point2 gMin        =null;
		Point2 gMax        =null;
		// check goes through the same transform so that it is tested in screen space, like the
		// band.
		if (oncheck==false) {
			var p=new Point2D.Double(check.x,check.y);
			var n=new Point2D.Double();
			transform.transform(p,n);
			gCheck=new Point2((float)n.getX(),(float)n.getY());
		}
		gPoint      =GeometryUtil      .transformPoint(origin,transform);
		gMin        =GeometryUtil      .transformPoint(new Point2(origin.x,0f),transform);
		gMax        =GeometryUtil      .transformPoint(new Point2(origin.x,image.getHeight()),transform);

		double scaleX           =transform.getScaleX();
		float delta=20;
		float edge=10;
		Color fillClr=new Color(255,255,255);
		Color colorOutline   =new Color(255, 0,  0);
		float lineWidth  =10f;
		// Worked example: scaleX 2 gives gDelta 40 and a line width of 20. With the cursor at
		// screen x 100, the band runs from 60 to 140 and the outline rectangle from 50 to 150, so
		// the stroke's inner edge lies on the band's edge.
		float gDelta  =(float)scaleX*delta;
		float gLineWidth=(float)scaleX*lineWidth;
		double gMinX   =(gPoint.x-gDelta);
		double gMinY   =(gPoint.y-gDelta);
		double gSize   =gDelta*2f;
		Line2D.Double           vline;
		Rectangle2D             rect;
		Rectangle2D             rectOutline;

		vline                =new Line2D.Double(gPoint.x,gMin.y,gPoint.x,gMax.y);
		rect                 =new Rectangle2D.Double(
			gMinX,
			gMin.y,
			gSize,
			gMax.y-gMin.y
			);
		rectOutline=new Rectangle2D.Double(
			gMinX-gLineWidth*0.5,
			gMin.y,
			gSize+gLineWidth,
			gMax.y-gMin.y
			);

		if (oncheck==false) {
			if (rect.contains(gCheck.x,gCheck.y)==true) {
				isCursor=true;
			}
		}

		if (oncheck==true) {
			// The caller's composite is saved here and restored after drawing, and the colour read
			// at the start is put back too.
			Composite cmp=g2d.getComposite();;
			// Selected wins over highlighted: selected makes the half-width 2.5 times larger and
			// highlighted 1.5 times, so scaleX 2 gives 100 or 60 screen units instead of 40.
			if (isSelected()==true) {
				gDelta  =gDelta*2.5f;
				gLineWidth=(float)scaleX*lineWidth;
				gMinX   =(gPoint.x-gDelta);
				gMinY   =(gPoint.y-gDelta);
				gSize   =gDelta*2f;
				rect                 =new Rectangle2D.Double(
					gMinX,
					gMin.y,
					gSize,
					gMax.y-gMin.y
				);
				rectOutline=new Rectangle2D.Double(
					gMinX - gLineWidth * 0.5,
					gMin.y,
					gSize + gLineWidth,
					gMax.y - gMin.y
				);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.2f));
			}
			else if (isHighlighted()==true) {
				gDelta  =gDelta*1.5f;
				gLineWidth=(float)scaleX*lineWidth;
				gMinX   =(gPoint.x-gDelta);
				gMinY   =(gPoint.y-gDelta);
				gSize   =gDelta*2f;
				rect                 =new Rectangle2D.Double(
					gMinX,
					gMin.y,
					gSize,
					gMax.y-gMin.y
				);
				rectOutline=new Rectangle2D.Double(
					gMinX - gLineWidth * 0.5,
					gMin.y,
					gSize+gLineWidth,
					gMax.y - gMin.y
				);
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.2f));
			}
			else {
				// Every state paints at 20 percent opacity; the states differ only in width.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.2f));
			}
			g2d.setPaint(fillClr);
			g2d.fill(rect);
			g2d.setPaint(colorOutline);
			g2d.setStroke(new BasicStroke(gLineWidth));
			g2d.draw(rectOutline);
			g2d.setPaint(fillClr);
			g2d.setStroke(new BasicStroke(1));
			g2d.draw(vline);
			g2d.setPaint(clr);
			g2d.setComposite(cmp);
		}
		return(isCursor);
	}

	/**
	 * Null when no image is set.
	 */
	public Dimension getImageSize() {
		if (image!=null) {
			return(new Dimension(image.getWidth(),image.getHeight()));
		}
		return(null);
	}

	/** Where the cursor stands on the image, in pixels; null while it is not placed. */
	public geometry.Point3 getAnchor() {
		if (origin==null) {
			return(null);
		}
		return(new geometry.Point3(origin.x,origin.y));
	}
}
