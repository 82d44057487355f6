package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A mission (a planned route): its name, its tracks and the path segments they are made of.
 */
public class ItemShape implements ClickHandler {

    /** What the menu of a mission offers for a click; the application sets it, none until then. */
    private static java.util.function.Function<InputContext, List<MenuItem>> menuProvider =
            ClickHandler.defaultColumnProvider();

    public static void setMenuProvider(java.util.function.Function<InputContext, List<MenuItem>> provider) {
        // Null restores the default provider, so menuProvider is never null.
        menuProvider = provider == null ? ClickHandler.defaultColumnProvider() : provider;
    }

    /** The mission's menu: the items the menu provider gives for the click. */
    @Override
    public java.util.Collection<MenuItem> collectItems(InputContext context) {
        return menuProvider.apply(context);
    }

    private String name = "";
    private String label;
    /** The tracks of the mission, in order. */
    public final List<Track> tracks = new ArrayList<>();
    private final List<PathSegment> segments = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null becomes empty, which keeps writeUTF(name) in writeTo from failing.
        this.name = name == null ? "" : name;
    }

    /** The label shown in lists: the label if set, else the name. */
    public String getLabel() {
        // An empty label counts as unset.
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
        // The sort is stable, so tracks with equal index and time keep their insertion order.
        tracks.sort(java.util.Comparator.comparingInt(Track::getIndex).thenComparingLong(Track::getTimeMillis));
    }

    /** Placement at the start of each track, filled by {@link #seal()}. */
    private final List<geometry.Matrix4dExt> starts = new ArrayList<>();

    /** The tracks, in order, that {@link #starts} were computed for. */
    private final List<Track> sealed = new ArrayList<>();

    /** Puts the tracks in step order and computes where each of them starts. */
    public void seal() {
        // Sorting first makes starts line up with tracks by position.
        update();
        starts.clear();
        sealed.clear();
        // Records the list the starts belong to; pointAt compares it with tracks to notice added,
        // removed or reordered tracks.
        sealed.addAll(tracks);
        geometry.Matrix4dExt placed = new geometry.Matrix4dExt();
        placed.setIdentity();
        for (Track track : tracks) {
            // Each start is the placement before that track; copied because placed is replaced
            // below.
            starts.add(new geometry.Matrix4dExt(placed));
            // next = partial × placed, so this track's motion applies after all earlier ones.
            geometry.Matrix4dExt next = partial(track, 1.0);
            next.mul(placed);
            placed = next;
        }
    }

    /**
     * The placement after the tracks before step and the part t (0 to 1) of step; the identity for a mission
     * without tracks.
     */
    public geometry.Matrix4dExt pointAt(int step, float t) {
        if (tracks.isEmpty()) {
            geometry.Matrix4dExt identity = new geometry.Matrix4dExt();
            identity.setIdentity();
            return identity;
        }
        // Resealing also sorts the public tracks list in place.
        if (starts.size() != tracks.size() || !sealed.equals(tracks)) {
            seal();
        }
        // Step and t are clamped; e.g. step 7 with 3 tracks uses the last track, a negative step
        // the first.
        int i = Math.max(0, Math.min(step, tracks.size() - 1));
        geometry.Matrix4dExt result = partial(tracks.get(i), Math.max(0.0F, Math.min(1.0F, t)));
        // The part of this track applied after everything before it.
        result.mul(starts.get(i));
        return result;
    }

    /**
     * The part t of a track: the turn by t times its angle about its axis ("x y z") through its position, then t
     * times its translation.
     */
    private static geometry.Matrix4dExt partial(Track track, double t) {
        geometry.Matrix4dExt m = new geometry.Matrix4dExt();
        m.setIdentity();
        double[] axis = new double[3];
        // The axis needs exactly three whitespace-separated numbers, e.g. "0 0 1"; otherwise it
        // stays zero and no turn is made.
        String[] parts = track.getAxis() == null ? new String[0] : track.getAxis().trim().split("\\s+");
        if (parts.length == 3) {
            try {
                for (int k = 0; k < 3; k++) {
                    axis[k] = Double.parseDouble(parts[k]);
                }
            } catch (NumberFormatException e) {
                // One unparsable part drops the whole axis to zero.
                axis = new double[3];
            }
        }
        if ((axis[0] != 0.0 || axis[1] != 0.0 || axis[2] != 0.0) && track.getAngle() != 0.0) {
            // The angle is scaled by t, so t 0.5 turns half way; vecmath takes it in radians.
            m.set(new org.jogamp.vecmath.AxisAngle4d(axis[0], axis[1], axis[2], track.getAngle() * t));
        }
        // turn about the pivot: p' = R (p - pivot) + pivot + t * translation
        geometry.Point3dExt pivot = track.getPosition();
        org.jogamp.vecmath.Point3d turned = new org.jogamp.vecmath.Point3d(pivot);
        m.transform(turned);
        geometry.Vector3fExt move = track.getTranslation();
        // The translation makes the pivot map to itself plus t times the move. E.g. pivot (1,0,0)
        // turned 90° about z lands on (0,1,0), giving offset (1,-1,0) before the move.
        m.m03 = pivot.x - turned.x + t * move.x;
        m.m13 = pivot.y - turned.y + t * move.y;
        m.m23 = pivot.z - turned.z + t * move.z;
        return m;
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

    /**
     * Writes the mission: the format and version tags, name and label, then each track that the filter takes (all
     * without one) and, unless tracksOnly, the path segments; progress hears the share of tracks written.
     */
    public void writeTo(java.io.DataOutputStream out, String format, String version,
            java.util.function.Predicate<Track> filter, boolean tracksOnly,
            java.util.function.Consumer<Float> progress) throws java.io.IOException {
        // Null format and version are written as empty strings; readers must take the fields in
        // exactly this order.
        out.writeUTF(format == null ? "" : format);
        out.writeUTF(version == null ? "" : version);
        out.writeUTF(name);
        out.writeUTF(label == null ? "" : label);
        List<Track> written = new ArrayList<>();
        for (Track track : tracks) {
            if (filter == null || filter.test(track)) {
                written.add(track);
            }
        }
        // The count is of the filtered tracks, so a reader knows how many records follow.
        out.writeInt(written.size());
        for (int i = 0; i < written.size(); i++) {
            Track track = written.get(i);
            out.writeInt(track.getIndex());
            geometry.Vector3fExt t = track.getTranslation();
            // A missing translation or position is written as zeros.
            out.writeFloat(t == null ? 0f : t.x);
            out.writeFloat(t == null ? 0f : t.y);
            out.writeFloat(t == null ? 0f : t.z);
            out.writeDouble(track.getAngle());
            out.writeUTF(track.getAxis() == null ? "" : track.getAxis());
            out.writeLong(track.getTimeMillis());
            out.writeUTF(track.getLabel() == null ? "" : track.getLabel());
            if (progress != null) {
                // Progress is a fraction per track, e.g. 2 of 4 written gives 0.5; with no tracks
                // nothing is reported.
                progress.accept((i + 1) / (float) written.size());
            }
        }
        // With tracksOnly a zero count is still written, so the layout doesn't change.
        out.writeInt(tracksOnly ? 0 : segments.size());
        if (!tracksOnly) {
            for (PathSegment segment : segments) {
                out.writeInt(segment.getIndex());
                geometry.Vector3dExt p = segment.getPosition();
                out.writeDouble(p == null ? 0 : p.x);
                out.writeDouble(p == null ? 0 : p.y);
                out.writeDouble(p == null ? 0 : p.z);
                out.writeFloat(segment.getAngle());
                out.writeUTF(segment.getDirectionName() == null ? "" : segment.getDirectionName());
                geometry.Point3dExt q = segment.getPoint();
                out.writeDouble(q == null ? 0 : q.x);
                out.writeDouble(q == null ? 0 : q.y);
                out.writeDouble(q == null ? 0 : q.z);
                out.writeLong(segment.getDuration());
                out.writeUTF(segment.getNote() == null ? "" : segment.getNote());
            }
        }
        out.flush();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
