package filter;

import unnamed.AbstractGizmo;
import unnamed.BoundingBox2;
import unnamed.ContextFrame;
import unnamed.FilterState;
import unnamed.PositionedColor;
import unnamed.SelectionShape;

import java.util.List;
import java.util.function.Predicate;

/**
 * Builds the point filter of a frame query from the selection shapes, the pick shapes and a further criterion.
 * Points and bounds are taken in the coordinates the shapes' gizmos use.
 */
public final class FrameFilter {

    /** Accepts no point: returned when the selection leaves nothing of the frame. */
    public static final Predicate<PositionedColor> MATCH_NONE = point -> false;

    /**
     * One default frame is shared by every bounds test, so bounds must already be in the shapes'
     * gizmo coordinates.
     */
    private static final ContextFrame IDENTITY = new ContextFrame();

    private FrameFilter() {
    }

    /**
     * The points a query keeps: inside any of the selection shapes, inside every pick shape and accepted by filter.
     * With ts.reverse the selection shapes are inverted (points outside all of them). Selection shapes whose volume
     * misses the bounds are left out; when bounds are given and miss every selection shape, or one pick shape,
     * MATCH_NONE is returned. Null when nothing restricts the points.
     */
    public static Predicate<PositionedColor> combinePredicates(List<SelectionShape> shapes, List<SelectionShape> picks,
            FilterState ts, Predicate<PositionedColor> filter, BoundingBox2 bounds) {
        // When the bounds are not valid, no shape or pick is skipped or rejected for missing them.
        final boolean checkBounds = BoundingBox2.isValid(bounds);
        Predicate<PositionedColor> selection = null;
        if (shapes != null && !shapes.isEmpty()) {
            for (SelectionShape shape : shapes) {
                if (checkBounds && !shape.intersects(bounds, IDENTITY)) {
                    continue;
                }
                Predicate<PositionedColor> inside = insideOf(shape);
                selection = selection == null ? inside : selection.or(inside);
            }
            final boolean reverse = ts != null && ts.reverse;
            // If every selection shape missed the bounds, nothing is kept without reverse. With
            // reverse, everything lies outside them, so selection stays null and restricts
            // nothing.
            if (selection == null) {
                if (!reverse) {
                    return MATCH_NONE;
                }
            } else if (reverse) {
                selection = selection.negate();
            }
        }
        // Picks narrow by and; a pick missing the bounds can hold no point, so the query ends at
        // once. With no selection, the first pick starts it.
        if (picks != null) {
            for (SelectionShape pick : picks) {
                if (checkBounds && !pick.intersects(bounds, IDENTITY)) {
                    return MATCH_NONE;
                }
                Predicate<PositionedColor> inside = insideOf(pick);
                selection = selection == null ? inside : selection.and(inside);
            }
        }
        // Null means no restriction, and callers must read it as "keep every point".
        if (filter == null) {
            return selection;
        }
        return selection == null ? filter : selection.and(filter);
    }

    /** The points inside the shape's gizmo; a shape without a gizmo holds no single points. */
    private static Predicate<PositionedColor> insideOf(SelectionShape shape) {
        final AbstractGizmo gizmo = shape.getGizmo();
        if (gizmo == null) {
            // A shape without a gizmo matches nothing: in an or it adds nothing, and in an and it
            // empties the result.
            return MATCH_NONE;
        }
        return point -> gizmo.contains(point.getX(), point.getY(), point.getZ());
    }
}
