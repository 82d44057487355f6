package unnamed;

import java.util.List;

/**
 * Picks a point in a point-of-view window: one click in the scene; the picked result is the action's input, which
 * the caller's processor applies (for example to the station shown in the window).
 */
public class PovPointAction extends Action2 {

    public PovPointAction() {
        super();
    }

    @Override
    protected List<ClassListConfig> loadSteps() {
        // A single step: the action waits for one PickResult2, prompted with the localized pick
        // text.
        return CollectionUtil.listOf(new ClassListConfig[]{
                new ClassListConfig(PickResult2.class, new LocalizedString("action.pov.point.pick"), null)});
    }

    @Override
    public LocalizedString getIcon() {
        return new LocalizedString("action.pov.point.icon");
    }

    @Override
    public String getLabel() {
        return "Pick POV point";
    }

    @Override
    protected boolean listensForMouse() {
        return true;
    }

    @Override
    protected boolean onClick(PickResult2 pick) {
        // A click counts only when select accepts the pick.
        return select(pick);
    }

    /** The picked result: the last item chosen, or null before the click. */
    @Override
    public Object fetchInput() {
        List<Item2> picks = getHistory();
        // An empty history gives null; otherwise the latest item wins, so a later click replaces
        // an earlier one.
        return picks.isEmpty() ? null : picks.get(picks.size() - 1);
    }
}
