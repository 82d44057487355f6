package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entities picked as one: a group standing in the scene for its members. Its item is the member
 * it was made for (the first one), its model the model the members belong to, and its pick
 * source the view it was picked in.
 */
public class PickGroup extends Entity2 implements GroupModel {

    private final List<Entity2> members = new ArrayList<>();
    private ActiveModel model;
    private AppContext pickSource;

    public PickGroup() {
        super();
    }

    public PickGroup(ActiveModel model, AppContext pickSource, List<? extends Entity2> members) {
        super();
        this.model = model;
        this.pickSource = pickSource;
        // Unlike addMember, this takes the list as given, with nulls and duplicates; its first
        // element becomes the item.
        this.members.addAll(members);
    }

    public List<Entity2> getMembers() {
        // A read-only view: later addMember or removeMember calls show in it.
        return Collections.unmodifiableList(members);
    }

    public void addMember(Entity2 member) {
        // Nulls and members already present are skipped, so the first member, and with it the
        // item, stays as it was.
        if (member != null && !members.contains(member)) {
            members.add(member);
        }
    }

    public boolean removeMember(Entity2 member) {
        return members.remove(member);
    }

    /** The member the group was made for, or null for an empty group. */
    public Entity2 getItem() {
        // Removing the first member makes the next one the item.
        return members.isEmpty() ? null : members.get(0);
    }

    public ActiveModel getModel() {
        return model;
    }

    public void setModel(ActiveModel model) {
        this.model = model;
    }

    public AppContext getPickSource() {
        return pickSource;
    }

    public void setPickSource(AppContext pickSource) {
        this.pickSource = pickSource;
    }
}
