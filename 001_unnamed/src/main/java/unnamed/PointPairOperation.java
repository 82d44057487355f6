package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.List;

/**
 * Picks two points in the scene, one click each; the action's input is the vector from the first
 * point to the second.
 */
public class PointPairOperation extends Action2 {

    public PointPairOperation() {
        super();
    }

    @Override
    protected List<ClassListConfig> loadSteps() {
        // The step order fixes the picks: getPoint(0) is the start and getPoint(1) the end.
        return CollectionUtil.listOf(new ClassListConfig[]{
                new ClassListConfig(PickResult2.class, new LocalizedString("action.vector.start"), null),
                new ClassListConfig(PickResult2.class, new LocalizedString("action.vector.end"), null)});
    }

    @Override
    public LocalizedString getIcon() {
        return new LocalizedString("action.vector.icon");
    }

    @Override
    public String getLabel() {
        return "Pick two points";
    }

    @Override
    protected boolean listensForMouse() {
        return true;
    }

    @Override
    protected boolean onClick(PickResult2 pick) {
        return select(pick);
    }

    /** The point of the index-th pick (0 or 1); null until it is picked. */
    public Point3dExt getPoint(int index) {
        List<Item2> picks = getHistory();
        // An index outside the history, or an entry that is not a pick, gives null.
        if (index < 0 || index >= picks.size() || !(picks.get(index) instanceof PickResult2 pick)) {
            return null;
        }
        return pick.getShape();
    }

    /** The vector from the first picked point to the second; null until both are picked. */
    @Override
    public Object fetchInput() {
        Point3dExt start = getPoint(0);
        Point3dExt end = getPoint(1);
        if (start == null || end == null) {
            return null;
        }
        // End minus start. For example, start (1,2,3) and end (4,6,3) give (3,4,0).
        return new Vector3Ext(end.x - start.x, end.y - start.y, end.z - start.z);
    }
}
