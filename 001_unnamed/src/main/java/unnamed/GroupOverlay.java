package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An overlay that groups other overlays. It has no elements of its own: its elements are those of its members, and
 * the detection keeps a group even while it is empty.
 */
public class GroupOverlay extends BaseOverlay {

    private final List<BaseOverlay> members = new ArrayList<>();

    public GroupOverlay() {
    }

    public GroupOverlay(AppContext3 context, Geometry2 geometry) {
        super(context, geometry);
    }

    /** The overlays of the group, in the order they were added. */
    public List<BaseOverlay> getMembers() {
        return Collections.unmodifiableList(members);
    }

    /** Adds the overlay to the group; false when it is the group itself or already a member. */
    public boolean addMember(BaseOverlay member) {
        // Refusing the group itself stops getElementCount recursing into itself, and refusing
        // duplicates stops a member being counted twice.
        if (member == null || member == this || members.contains(member)) {
            return false;
        }
        return members.add(member);
    }

    public boolean removeMember(BaseOverlay member) {
        return members.remove(member);
    }

    /** The elements of the members, all together. */
    @Override
    public int getElementCount() {
        int count = 0;
        // A nested group adds its own members' elements, and an empty group counts 0.
        for (BaseOverlay member : members) {
            count += member.getElementCount();
        }
        return count;
    }
}
