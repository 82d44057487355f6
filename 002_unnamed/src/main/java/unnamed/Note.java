package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A note that ties items together: the items it is about and the attendees (assignments) it
 * concerns. The static part keeps the revision, status and traversal flags shared by the views.
 */
public class Note implements ExpandableNode {

    /**
     * Static, so one value serves every note and every view; setting it through any note or view
     * changes it for all of them.
     */
    private static int revision;
    /** Non-zero by default: the item tree then checks its key bounds and returns once a popup is shown. */
    private static int status = 1;
    private static int traversalFlag;
    private static int loadFlag;

    public static int getRevision() {
        return revision;
    }

    public static void setRevision(int value) {
        revision = value;
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int value) {
        status = value;
    }

    public static int getTraversalFlag() {
        return traversalFlag;
    }

    public static void setTraversalFlag(int value) {
        traversalFlag = value;
    }

    public static int getLoadFlag() {
        return loadFlag;
    }

    public static void setLoadFlag(int value) {
        loadFlag = value;
    }

    private final List<Object> items = new ArrayList<>();
    private final List<Object> attendees = new ArrayList<>();

    /**
     * Returns the live list, not a copy: callers that add or remove items change this note.
     */
    public List<Object> getItems() {
        return items;
    }

    public List<Object> getAttendees() {
        return attendees;
    }
}
