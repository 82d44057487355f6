package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The mouse and selection state of the activity views: the last mouse event (id and click count),
 * the entry under the mouse, the selected entry and notes, and the conflicts shown.
 */
public class NodeState2 {

    /** Id of the last mouse event (MouseEvent.MOUSE_CLICKED...) and its click count. */
    public int eventId;
    public int clickCount;

    public ActivityEntry hovered;
    public ActivityEntry selected;
    public ActivityEntry selectedEntry;
    /**
     * Holds the note numbers of the selection; a set, so each note counts once.
     */
    public Set<Integer> selectedNotes = new HashSet<>();
    public ArrayList<Conflict> items = new ArrayList<>();

    /** Records a mouse event; the entries find out from it whether they are hovered or clicked. */
    public void setMouseEvent(int eventId, int clickCount) {
        // Only stores the values; nobody is notified here.
        this.eventId = eventId;
        this.clickCount = clickCount;
    }
}
