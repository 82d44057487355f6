/*
 * Holds the start and end points. In two-point mode the first point fills both; otherwise a second
 * point fills the end.
 */
package unnamed;

import java.awt.geom.Point2D;

public abstract class TwoPointShape implements PointedAnnotation 
{
    Point2D startPoint = null;
    Point2D endPoint= null;
	
	@Override
	public void addPoint(Point2D newPoint) {
		boolean twoPoint = Layer.isTwoPointMode();
		if (startPoint == null) {
			startPoint = newPoint;
			if (!twoPoint) return;
		}
		if (endPoint == null) {
			endPoint = newPoint;
		}
	}
}
