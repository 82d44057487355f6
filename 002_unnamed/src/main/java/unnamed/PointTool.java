package unnamed;

import geometry.Point3dExt;

import java.util.List;

/**
 * Picks two points in the scene, one click each; the tool's value is the vector from the first point to the second.
 */
public class PointTool extends AbstractSelectionTask {

    public PointTool() {
        super();
    }

    @Override
    protected List<ClassListConfig> loadItems() {
        // The order of the two entries fixes which pick is point 0, the start, and which is point
        // 1, the end.
        return CollectionUtil.listOf(new ClassListConfig[] {
                new ClassListConfig(Item2.class, new LocalizedString("action.vector.start"), null),
                new ClassListConfig(Item2.class, new LocalizedString("action.vector.end"), null)});
    }

    @Override
    public LocalizedMessage getLabel() {
        return new LocalizedMessage("action.vector.pick");
    }

    @Override
    public String getName() {
        return "action.vector.icon";
    }

    /** A pick in the scene that has a position and was not taken yet, while a point is still expected. */
    @Override
    public boolean isAcceptable(Object object) {
        // A null current item means no point is expected any more. The contains check keeps one
        // pick from being taken as both points.
        return object instanceof PickContext pick && pick.getPosition() != null && getCurrentItem() != null
                && !getSelections().contains(object);
    }

    /** The point of the index-th pick (0 or 1); null until it is picked. */
    public Point3dExt getPoint(int index) {
        // An index out of range, or a selection that is not a pick, gives null.
        if (index < 0 || index >= selections.size() || !(selections.get(index) instanceof PickContext pick)) {
            return null;
        }
        return pick.getPosition();
    }

    /** The vector from the first picked point to the second; null until both are picked. */
    @Override
    public Object fetchValue() {
        Point3dExt start = getPoint(0);
        Point3dExt end = getPoint(1);
        if (start == null || end == null) {
            return null;
        }
        return Geometry2.vectorBetween(start, end);
    }
}
