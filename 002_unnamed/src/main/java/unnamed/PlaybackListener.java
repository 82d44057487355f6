package unnamed;

/**
 * Follows a playback track: the selected time range moving, and the view of another listener of the
 * track (an entry list, a transform list) changing. It also says whether the track may be dragged
 * over a range and whether its changes can be undone.
 */
public interface PlaybackListener {

    /** Whether the track's selection may be dragged to cover [start, end]. */
    boolean allowsDrag(long start, long end);

    /** Whether changes made through this listener can be undone. */
    boolean supportsUndo();

    /** The selected range moved from oldRange to newRange (either may be null when there was or is none). */
    void onChange(Range2 oldRange, Range2 newRange);

    /** The view of another listener of the same track changed. */
    void onViewChanged(PlaybackListener source);
}
