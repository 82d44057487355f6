package unnamed;

import java.awt.geom.Point2D;

/** Point elements, usually 2, specific to pointed annotations. */
public interface PointedAnnotation extends Annotation 
{
    /** Set the mouse pointer position. */
    void setPointer(Point2D pointer);

    /** Add a definition-point to the annotation. */
    void addPoint(Point2D point);
}
