package unnamed;

import java.util.EventListener;

/**
 * A view that follows the time range and sequence being played. A view overrides the events it follows
 * and ignores the others.
 */
public interface DocumentListener2 extends EventListener {

    /** The played time moved: {@code start} is the range's start, {@code time} the current time (ms). */
    default void timeChanged(long start, long time) {
    }

    /** The play state changed from {@code state} to {@code newState}. */
    default void stateChanged(PlayMode state, PlayMode newState) {
    }

    /** Another sequence is now the played one. */
    default void sequenceChanged(Bond sequence) {
    }
}
