package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The workbench's clock: it plays groups of the item tree (a group being played is running and is
 * not changed meanwhile) and keeps the group selected on it.
 */
public class PlaybackClock {

    private final Set<GroupNode> running = new LinkedHashSet<>();
    private GroupNode selected;

    /** Whether the workbench's clock is playing the group. */
    public static boolean isRunning(GroupNode node) {
        // This static shortcut asks the workbench's own clock.
        return Workbench.getServices().getClock().isPlaying(node);
    }

    public synchronized boolean isPlaying(GroupNode node) {
        return node != null && running.contains(node);
    }

    /** Selects the group on the clock (it becomes the workbench's selected group) and plays it or stops it. */
    public synchronized void select(GroupNode node, boolean play) {
        // The selection is set even to null. A null node then changes neither the running groups
        // nor the workbench selection.
        selected = node;
        if (node == null) {
            return;
        }
        if (play) {
            running.add(node);
        } else {
            running.remove(node);
        }
        // The workbench selection follows only for a non-null node, after its running state is
        // updated.
        Workbench.setSelected(node);
    }

    public synchronized GroupNode getSelected() {
        return selected;
    }

    /** Stops playing the group. */
    public synchronized void stop(GroupNode node) {
        running.remove(node);
    }
}
