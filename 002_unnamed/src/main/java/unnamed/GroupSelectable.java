package unnamed;

import java.util.List;

import org.jogamp.vecmath.Tuple3f;

/**
 * A group of objects laid along a path (such as the segments of a run) that the views can locate as a whole, at
 * its start or at its end. A collapsed group is shown, and located, as one object.
 */
public interface GroupSelectable {

    /** Whether the group is shown as one object, without its path's ends. */
    boolean isCollapsed();

    /** The points of the group's path in their order, in model units (model) or world units. */
    List<? extends Tuple3f> getPoints(boolean model);
}
