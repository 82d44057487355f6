/*
 * Holds the track list, drawn spans, sequence, track and clip of a pass, along with capacity,
 * scale and offset.
 */
package unnamed;

import java.util.ArrayList;

public class TrackState implements Resettable {

    public ArrayList<EventGroup> trackList = null;
    /** The time spans drawn in the last pass. */
    public ArrayList<TimeSpan> items = null;
    public Bond sequence = null;
    public Item track = null;
    public BaseItem clip = null;
    public int capacity = 503;
    public int scale = 1;
    public int offset = 0;

    /**
     * Leaves trackList, items and clip as they are, clears sequence and track, and restores 503, 1
     * and 0.
     */
    @Override
    public void reset() {
        sequence = null;
        track = null;
        capacity = 503;
        scale = 1;
        offset = 0;
    }
}
