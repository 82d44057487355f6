package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A property set by a state rule on the items, shown as a column of the item lists unless the rule hides it. Each
 * one made is kept, in the order made.
 */
public class StateRuleItem implements Property2 {

    /**
     * Copy-on-write, so constructors on any thread can add while getAll copies without a lock;
     * nothing ever removes from it.
     */
    private static final List<StateRuleItem> all = new CopyOnWriteArrayList<>();

    private final String name;
    private final PropertyType type;
    private final ItemVisibility visibility;

    /** A state rule property; visibility null shows it. */
    public StateRuleItem(String name, PropertyType type, ItemVisibility visibility) {
        this.name = name;
        this.type = type;
        this.visibility = visibility;
        // Every instance registers itself here as it is made, so the list only grows.
        all.add(this);
    }

    /** The state rule properties made so far. */
    public static List<StateRuleItem> getAll() {
        // A snapshot: later additions don't show in it, and changes to it don't reach the
        // register.
        return new ArrayList<>(all);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    /** How the property is shown; null when it is shown. */
    public ItemVisibility getVisibility() {
        return visibility;
    }

    @Override
    public String toString() {
        return name;
    }
}
