package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * The stations the point-of-view windows stood at, the latest first; a station visited again moves to the front.
 * It holds at most {@link #LIMIT} stations.
 */
public class EntityHistory {

    public static final int LIMIT = 100;

    private final Deque<Entity> visited = new ArrayDeque<>();

    /** Records a visit of the station. */
    public synchronized void add(Entity entity) {
        // ArrayDeque rejects null elements, so a null visit is ignored and the order stays
        // unchanged.
        if (entity == null) {
            return;
        }
        // Removing first keeps each station at most once, so a revisit moves it to the front
        // instead of adding a duplicate.
        visited.remove(entity);
        visited.addFirst(entity);
        // One add leaves at most one entry over the limit, and the oldest one, at the back, is
        // dropped.
        while (visited.size() > LIMIT) {
            visited.removeLast();
        }
    }

    public synchronized void remove(Entity entity) {
        visited.remove(entity);
    }

    /**
     * The station visited last, or null when none was; with primaryOnly, the last visited station that is a
     * primary one.
     */
    public synchronized Entity getCurrent(boolean primaryOnly) {
        // The walk runs newest first, so the first match is the latest visit.
        for (Iterator<Entity> it = visited.iterator(); it.hasNext();) {
            Entity entity = it.next();
            if (!primaryOnly || entity.isPrimary()) {
                return entity;
            }
        }
        return null;
    }

    public synchronized int size() {
        return visited.size();
    }

    public synchronized void clear() {
        visited.clear();
    }
}
