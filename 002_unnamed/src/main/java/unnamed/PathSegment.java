package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.Locale;

/**
 * One step of a mission's path: its number in the path, the move (a vector), the turn (an angle in radians) in a
 * direction, the point it aims at, how long it takes (in milliseconds) and a note.
 */
public class PathSegment {

    private final int index;
    private final Vector3dExt position;
    private final float angle;
    private final Direction direction;
    private final Point3dExt point;
    private final long duration;
    private final String note;

    public PathSegment(int index, Vector3dExt position, float angle, Direction direction, Point3dExt point,
            long duration, String note) {
        this.index = index;
        this.position = position;
        this.angle = angle;
        this.direction = direction;
        this.point = point;
        this.duration = duration;
        this.note = note;
    }

    /** The direction whose name the label is (case and surrounding blanks ignored); null for none. */
    public static Direction toDirection(String label) {
        if (label == null || label.isBlank()) {
            return null;
        }
        try {
            // Upper-casing with Locale.ROOT makes a lower-case label match its constant under any
            // default locale, including ones such as Turkish where i does not upper-case to I.
            return Direction.valueOf(label.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getIndex() {
        return index;
    }

    /** The move of the step. */
    public Vector3dExt getPosition() {
        return position;
    }

    public float getAngle() {
        return angle;
    }

    public Direction getDirection() {
        return direction;
    }

    /** The name of the turn's direction; empty for none. */
    public String getDirectionName() {
        // Never null, so callers can print or compare it without a check.
        return direction != null ? direction.name() : "";
    }

    public Point3dExt getPoint() {
        return point;
    }

    public long getDuration() {
        return duration;
    }

    public String getNote() {
        return note;
    }
}
