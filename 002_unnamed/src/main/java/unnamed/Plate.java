package unnamed;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Tuple3;

import java.util.ArrayList;
import java.util.List;

/**
 * A plate: a cross-section profile (points in the plane of the section, x across and y down)
 * swept along an outline of points, with a width. Points and sizes are kept in model units; the
 * getters give them in world units (scaled) unless asked in model units.
 */
public class Plate extends Item5 {

    /**
     * Kept in model units. The getters scale copies, so reading never changes the stored points.
     */
    private final List<Point3fExt> outline = new ArrayList<>();

    private final List<Point22> profile = new ArrayList<>();

    /**
     * In model units; it is 1 until set.
     */
    private float width = 1.0F;

    public Plate() {
        super();
    }

    public Plate(AppContext2 context, Material3 material) {
        super(context, material);
    }

    // Profile

    /** Sets the cross-section profile. */
    public void setPoints(List<Point22> points) {
        profile.clear();
        // Each point is copied. The profile is cleared first, so a null list leaves it empty
        // before the NullPointerException.
        for (Point22 p : points) {
            profile.add(new Point22(p));
        }
        setChanged(true);
    }

    /** The extent of the profile across its y axis (its thickness), or the width without one. */
    public float getThickness(boolean model) {
        if (profile.isEmpty()) {
            return getWidth(model);
        }
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Point22 p : profile) {
            min = Math.min(min, p.y);
            max = Math.max(max, p.y);
        }
        // For example, profile y values from -2 to 3 give a thickness of 5 model units.
        float t = (float) (max - min);
        return model ? t : t * getScale();
    }

    // Outline

    /** Sets the outline the profile is swept along, and the width of the plate. */
    public void setOutline(List<? extends Tuple3> points, double width) {
        outline.clear();
        // Stored as floats, so double coordinates lose precision here.
        for (Tuple3 p : points) {
            outline.add(new Point3fExt(p.getXf(), p.getYf(), p.getZf()));
        }
        // width is taken as model units, unlike setTolerance, setHeight and inflate, which divide
        // world units by the scale.
        this.width = (float) width;
        setChanged(true);
    }

    /** Sets the outline the profile is swept along, keeping the width. */
    public void setOutline(List<? extends Tuple3> points) {
        setOutline(points, width);
    }

    /**
     * Simplifies the outline: points that lie nearer than tolerance (world units) to the line through their
     * kept neighbours are dropped (the ends stay). With rebuild the plate is built again at once.
     */
    public void setTolerance(double tolerance, boolean rebuild) {
        // A zero scale counts as 1 to avoid dividing by zero. The tolerance is turned into model
        // units because the outline is stored in them.
        float scale = getScale() == 0.0F ? 1.0F : getScale();
        PolygonUtil2.simplifyPath(outline, (float) (tolerance / scale));
        setChanged(true);
        if (rebuild) {
            build();
        }
    }

    /** Sets the thickness (world units): the profile is scaled across its y axis to it, or the width without one. */
    public void setHeight(double height) {
        float scale = getScale() == 0.0F ? 1.0F : getScale();
        float thickness = getThickness(true);
        float target = (float) (height / scale);
        // With no profile, or a flat one (thickness 0, which no factor can scale), the height goes
        // into the width instead.
        if (profile.isEmpty() || thickness == 0.0F) {
            width = target;
        } else {
            // For example, thickness 4, height 6 and scale 0.5 give target 12 and factor 3. Only y
            // is multiplied, so the profile is scaled about y = 0, not about its centre.
            float factor = target / thickness;
            for (Point22 p : profile) {
                p.y *= factor;
            }
        }
        setChanged(true);
    }

    public List<Point3fExt> getOutline(boolean model) {
        List<Point3fExt> points = new ArrayList<>(outline.size());
        for (Point3fExt p : outline) {
            // Each point is copied before scaling, so callers cannot change the stored outline.
            points.add(scalePoint(new Point3fExt(p), model));
        }
        return points;
    }

    public List<Point3fExt> getPoints(boolean model) {
        return getOutline(model);
    }

    public Point3fExt getPoint(int i, boolean model) {
        // Throws IndexOutOfBoundsException for i outside 0..getPointCount()-1.
        return scalePoint(new Point3fExt(outline.get(i)), model);
    }

    public Point3fExt getVertex(int i, boolean model) {
        return getPoint(i, model);
    }

    public int getPointCount() {
        return outline.size();
    }

    public int getVertexCount() {
        return outline.size();
    }

    public int getSize() {
        return outline.size();
    }

    /** One level per outline point. */
    public int getLevelCount() {
        return outline.size();
    }

    public float getWidth(boolean model) {
        return model ? width : width * getScale();
    }

    public void setWidth(float width) {
        this.width = width;
        setChanged(true);
    }

    /** The length of the outline in world units. */
    public double getTotalLength() {
        double length = 0.0;
        // Fewer than two points give length 0.
        for (int i = 1; i < outline.size(); i++) {
            length += outline.get(i - 1).distance(outline.get(i));
        }
        return length * getScale();
    }

    /** The outline's parameter runs over its length. */
    public double getParameterMax() {
        return getTotalLength();
    }

    /** Built from an outline of at least two points. */
    public boolean isReady() {
        // Also false while isDirty reports true.
        return outline.size() >= 2 && !isDirty();
    }

    // Copies

    /** A copy of this plate, wider by amount (world units) and with its profile scaled alike. */
    public Plate inflate(double amount) {
        Plate copy = new Plate(getContext(), getMaterial());
        // amount is in world units and is turned into model units, with a scale of 0 taken as 1.
        float model = (float) (amount / (getScale() == 0.0F ? 1.0F : getScale()));
        // Width 0 leaves the profile unscaled. For example, width 2 and amount 1 at scale 1 give
        // factor 1.5, so the profile and the width both grow by half.
        float factor = width == 0.0F ? 1.0F : (width + model) / width;
        for (Point22 p : profile) {
            copy.profile.add(new Point22(p.x * factor, p.y * factor));
        }
        for (Point3fExt p : outline) {
            copy.outline.add(new Point3fExt(p));
        }
        copy.width = width + model;
        // The copy gets the same scale, so its getters give world sizes on the same footing.
        copy.setScale(getScale());
        copy.build();
        return copy;
    }

    public Plate expand(double amount) {
        return inflate(amount);
    }

    // Rebuilding

    public void build() {
        refresh(true);
    }

    /** Marks the plate changed; with markModified it also counts as modified by the user. */
    public void notifyChange(ChangeType type, boolean markModified) {
        invalidate();
        if (markModified) {
            setModified(true);
        }
        refresh();
    }

    // Cutting

    /**
     * Cuts the outline at one end (index 0: its start, else its end) where it meets the segment
     * a-b: outline points nearer than width to the segment are dropped, and the point of the
     * segment nearest to the last dropped one becomes the new end. Returns null when fewer than
     * two points would be left.
     */
    public static List<Point3fExt> cutPoints(List<Point3fExt> outline, int index, Point3dExt a, Point3dExt b,
            double width, Object log, String label, String indent) {
        // Works on a copy, so the given outline is never changed.
        List<Point3fExt> points = new ArrayList<>(outline);
        // Reversing lets one loop cut from the front for either end. The list is reversed back
        // before it is returned.
        if (index != 0) {
            java.util.Collections.reverse(points);
        }
        Point3dExt dropped = null;
        while (!points.isEmpty()) {
            Point3dExt p = new Point3dExt(points.get(0));
            // Stops at the first point at least width from the segment. Points after it are kept
            // even if they come near the segment again.
            if (p.distance(closestOnSegment(p, a, b)) >= width) {
                break;
            }
            dropped = p;
            points.remove(0);
        }
        if (dropped != null) {
            Point3dExt end = closestOnSegment(dropped, a, b);
            // The new end sits where the last dropped point is nearest to the segment, so the
            // outline ends on the segment.
            points.add(0, new Point3fExt((float) end.x, (float) end.y, (float) end.z));
        }
        // An empty outline or a single point left also gives null.
        if (points.size() < 2) {
            return null;
        }
        if (index != 0) {
            java.util.Collections.reverse(points);
        }
        return points;
    }

    private static Point3dExt closestOnSegment(Point3dExt p, Point3dExt a, Point3dExt b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double dz = b.z - a.z;
        double len2 = dx * dx + dy * dy + dz * dz;
        // A zero-length segment makes a the nearest point.
        double t = len2 == 0.0 ? 0.0 : ((p.x - a.x) * dx + (p.y - a.y) * dy + (p.z - a.z) * dz) / len2;
        // Clamped, so points beyond an end map onto that end.
        t = Math.max(0.0, Math.min(1.0, t));
        return new Point3dExt(a.x + t * dx, a.y + t * dy, a.z + t * dz);
    }
}
