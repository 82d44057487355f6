package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The file nodes waiting to be shared: submitted in order, each once, and taken one by one by the sharing service.
 */
public final class SubmissionQueue {

    /**
     * One queue for the application. All access goes through the synchronized methods.
     */
    private static final SubmissionQueue INSTANCE = new SubmissionQueue();

    private final Deque<FileNode> pending = new ArrayDeque<>();

    private SubmissionQueue() {
    }

    public static SubmissionQueue getInstance() {
        return INSTANCE;
    }

    /** Queues the node for sharing; false if it is null or already waiting. */
    public synchronized boolean submit(FileNode node) {
        // contains walks the whole queue. A node that has already been taken by next can be queued
        // again.
        if (node == null || pending.contains(node)) {
            return false;
        }
        pending.addLast(node);
        return true;
    }

    /** The node to share next, taken out of the queue; null when none waits. */
    public synchronized FileNode next() {
        return pending.pollFirst();
    }

    public synchronized int size() {
        return pending.size();
    }
}
