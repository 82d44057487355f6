package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A mission (a planned route): its name, its tracks and the path segments they are made of.
 */
public class ItemShape {

    private String name = "";
    private String label;
    /** The tracks of the mission, in order. */
    public final List<Track> tracks = new ArrayList<>();
    private final List<PathSegment> segments = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The label shown in lists: the label if set, else the name. */
    public String getLabel() {
        return label != null && !label.isEmpty() ? label : name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /** Adds a step to the mission's path and returns it; see {@link Track}. */
    public Track addTrack(int index, geometry.Vector3fExt translation, float angle, String axis, long timeMillis,
            String label) {
        Track track = new Track(index, translation, angle, axis, timeMillis, label);
        tracks.add(track);
        return track;
    }

    /** Puts the tracks back in step order after edits (by index, then by time). */
    public void update() {
        tracks.sort(java.util.Comparator.comparingInt(Track::getIndex).thenComparingLong(Track::getTimeMillis));
    }

    /** Takes the track out of the mission; false if it wasn't one of its tracks. */
    public boolean removeTrack(Track track) {
        return tracks.remove(track);
    }

    public List<PathSegment> getSegments() {
        return segments;
    }

    /** Adds a step to the path; see {@link PathSegment}. */
    public PathSegment addSegment(int index, geometry.Vector3dExt move, float angle, Direction direction,
            geometry.Point3dExt point, long duration, String note) {
        PathSegment segment = new PathSegment(index, move, angle, direction, point, duration, note);
        segments.add(segment);
        return segment;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
