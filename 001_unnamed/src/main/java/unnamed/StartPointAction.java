package unnamed;

import java.util.List;

/**
 * Places a point: the first step takes the node the point goes to (the selected point's node when the action is
 * started with it), the second a click in the scene. The click's result is the action's input.
 */
public class StartPointAction extends Action2 {

    public StartPointAction() {
        super();
    }

    @Override
    protected List<ClassListConfig> loadSteps() {
        // Step order matters. fetchInput reads the last history entry, which is the pick only once
        // the node step is done.
        return CollectionUtil.listOf(new ClassListConfig[]{
                new ClassListConfig(FileNode.class, new LocalizedString("action.point.node"), null),
                new ClassListConfig(PickResult2.class, new LocalizedString("action.point.pick"), null)});
    }

    @Override
    public LocalizedString getIcon() {
        return new LocalizedString("action.point.icon");
    }

    @Override
    public String getLabel() {
        return "Place point";
    }

    @Override
    protected boolean listensForMouse() {
        return true;
    }

    @Override
    protected boolean onClick(PickResult2 pick) {
        return select(pick);
    }

    /** The clicked result of the second step; null until the point is picked. */
    @Override
    public Object fetchInput() {
        List<Item2> steps = getHistory();
        // An empty history gives null instead of an index error.
        Item2 last = steps.isEmpty() ? null : steps.get(steps.size() - 1);
        // Any other last entry, such as the node, means the point isn't picked yet.
        return last instanceof PickResult2 ? last : null;
    }
}
