package unnamed;

/**
 * A shape that selects data in the scene (a box, a lasso prism, a gizmo volume). Tree nodes test their bounds against
 * it, given in the node's own coordinate frame.
 */
public interface SelectionShape {

    /** True if the shape overlaps the box; the box is in the coordinates of the frame context. */
    boolean intersects(BoundingBox2 box, ContextFrame context);

    /** True if the shape holds the whole box; the box is in the coordinates of the frame context. */
    boolean contains(BoundingBox2 box, ContextFrame context);

    /** The gizmo whose volume this shape is, or null if the shape has none (then it holds no single points). */
    AbstractGizmo getGizmo();
}
