package unnamed;

import java.util.EventListener;

/**
 * A view that follows the time range and sequence being played. A view overrides the events it follows
 * and ignores the others.
 */
public interface DocumentListener2 extends EventListener {

    /** The played time moved: {@code start} is the range's start, {@code time} the current time (ms). */
    default void timeChanged(long start, long time) {
        // By default, a time change is passed on as a range from start to the current time.
        setDateRange(start, time);
    }

    /** The play state changed from {@code state} to {@code newState}. */
    default void stateChanged(PlayMode state, PlayMode newState) {
        // Passed on so that a view may override either method.
        onRangeChanged(state, newState);
    }

    /** Another sequence is now the played one. */
    default void sequenceChanged(Bond sequence) {
    }

    /**
     * The played range now runs from {@code start} to {@code end} (ms), as {@link #timeChanged(long, long)} reports
     * it; true when the view took it.
     */
    default boolean setDateRange(long start, long end) {
        // False tells the caller the view ignored the range.
        return false;
    }

    /** The played range was emptied; true when the view took it. */
    default boolean resetRange() {
        // False tells the caller the view ignored the reset.
        return false;
    }

    /** Another listener follows the range through this one. */
    default void addRangeListener(DocumentListener2 listener) {
    }

    /** The play state changed, as {@link #stateChanged(PlayMode, PlayMode)} reports it. */
    default void onRangeChanged(PlayMode state, PlayMode newState) {
    }
}
