package unnamed;

import java.util.ArrayList;

/**
 * A group of scheduled activities, shown as one node of the activity tree with its activities under it.
 */
public class ActivityGroup {

    private final ArrayList<ActivityEntry> activities = new ArrayList<>();

    /** The group's activities, in their order; the list is the group's own. */
    public ArrayList<ActivityEntry> getActivities() {
        // The live list is returned, not a copy, so changes made by callers change the group.
        return activities;
    }
}
