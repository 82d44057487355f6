package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule project: a named group of activity entries, shown as a folder of the activity tree.
 */
public class Group3 implements ExpandableNode {

    private String name;
    private final List<ActivityEntry> activities = new ArrayList<>();

    public Group3(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ActivityEntry> getActivities() {
        // This is the live list, so adding through it skips the null and duplicate checks of
        // addActivity.
        return activities;
    }

    public void addActivity(ActivityEntry activity) {
        // Null and an entry already present (by equals) are ignored, so each activity is listed
        // once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
