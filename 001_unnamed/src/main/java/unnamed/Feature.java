package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a feature point in the scene: each click is kept as one item; the latest pick is the pending one that the
 * caller's processor applies.
 */
public class Feature extends Action2 {

    public Feature() {
        super();
    }

    @Override
    protected List<ClassListConfig> loadSteps() {
        return CollectionUtil.listOf(new ClassListConfig[]{
                new ClassListConfig(PickResult2.class, new LocalizedString("action.feature.pick"), null)});
    }

    @Override
    public LocalizedString getIcon() {
        return new LocalizedString("action.feature.icon");
    }

    @Override
    public String getLabel() {
        return "Pick feature point";
    }

    @Override
    protected boolean listensForMouse() {
        return true;
    }

    @Override
    protected boolean onClick(PickResult2 pick) {
        return select(pick);
    }

    /** The items picked so far, oldest first. */
    public List<Item2> getItems() {
        return new ArrayList<>(getHistory());
    }

    /** The latest picked result, or null when nothing has been picked. */
    public PickResult2 getPendingPick() {
        List<Item2> picks = getHistory();
        for (int i = picks.size() - 1; i >= 0; i--) {
            if (picks.get(i) instanceof PickResult2) return (PickResult2) picks.get(i);
        }
        return null;
    }

    @Override
    public Object fetchInput() {
        return getPendingPick();
    }
}
