package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.List;
import java.util.function.Consumer;

/**
 * A flat zone (a polygon on a plane): its plane frame, its box and its outline in the frame's coordinates (x, y on
 * the plane, z along the normal). The outline is read vertex by vertex: position (readLevel, readMin), unit edge
 * direction to the next vertex (readMax, readMean) and edge length (readDeviation); its bounds are getMinimum,
 * getMaximum (lower x, y) and getMedian, getSum (upper x, y). valueAt gives the signed distance to the outline in the
 * plane, negative inside.
 */
public interface ZoneSurface {

    /** The plane frame of the zone; implementers give this or {@link #getMaterial()}. */
    default Material2 getHeader() {
        return getMaterial();
    }

    /**
     * This and getHeader call each other, so an implementer overriding neither recurses until the
     * stack overflows.
     */
    default Material2 getMaterial() {
        return getHeader();
    }

    /** The box the zone takes in world coordinates; implementers give this or {@link #getSecondarySource()}. */
    default BoundingBox2 getMeta() {
        return getSecondarySource();
    }

    default BoundingBox2 getSecondarySource() {
        return getMeta();
    }

    /** Whether the zone has its frame and outline; implementers give this or {@link #hasData()}. */
    default boolean isLoaded() {
        return hasData();
    }

    /**
     * Calls isLoaded back; one of the two must be overridden.
     */
    default boolean hasData() {
        return isLoaded();
    }

    default boolean isReady() {
        return hasData();
    }

    /** Whether the plane point (x, y) lies inside the outline. */
    boolean contains(double x, double y);

    /** Signed distance of the plane point (x, y) to the outline: negative inside. */
    double valueAt(double x, double y);

    /** Whether the outline is closed (encloses an area). */
    boolean isUsable();

    int getCount();

    float readLevel(int index);

    float readMin(int index);

    float readMax(int index);

    float readMean(int index);

    float readDeviation(int index);

    float getMinimum();

    float getMaximum();

    float getMedian();

    float getSum();

    List<Integer> getIndices();

    default float getMinX() {
        return getMinimum();
    }

    default float getMinY() {
        return getMaximum();
    }

    default float getMaxX() {
        return getMedian();
    }

    default float getMaxY() {
        return getSum();
    }

    /** Whether the world point lies on the positive side of the zone's plane (on it counts as positive). */
    default boolean containsPoint(double x, double y, double z) {
        Material2 frame = hasData() ? getMaterial() : null;
        return frame != null && frame.localZ(x, y, z) >= 0.0;
    }

    /** Gives the world points of a grid of the given spacing over the zone that lie inside it, cell centres. */
    default void forEachSample(Consumer<Point3dExt> task, float resolution) {
        Material2 frame = hasData() ? getMaterial() : null;
        // A zero or negative spacing gives no samples instead of an unbounded or negative grid
        // size.
        if (frame == null || task == null || resolution <= 0.0F) {
            return;
        }
        // Ceiling so a partial last cell is still sampled: a width of 2.5 at spacing 1 gives 3
        // columns, centres at 0.5, 1.5 and 2.5.
        int columns = (int) Math.ceil((getMaxX() - getMinX()) / resolution);
        int rows = (int) Math.ceil((getMaxY() - getMinY()) / resolution);
        for (int column = 0; column < columns; column++) {
            for (int row = 0; row < rows; row++) {
                double u = getMinX() + (column + 0.5) * resolution;
                double v = getMinY() + (row + 0.5) * resolution;
                if (contains(u, v)) {
                    // Samples lie on the plane itself, local z = 0.
                    task.accept(frame.toWorld(u, v, 0.0));
                }
            }
        }
    }

    /** Distance of the world point to the zone: its depth below or above the plane and its distance outside it. */
    default double distanceTo(double x, double y, double z) {
        Material2 frame = hasData() ? getMaterial() : null;
        if (frame == null) {
            // Without a frame every point is infinitely far away.
            return Double.POSITIVE_INFINITY;
        }
        // valueAt is negative inside, clamped to zero so a point above the interior counts only
        // its depth; outside 3 and depth 4 give 5.
        double outside = Math.max(0.0, valueAt(frame.localX(x, y, z), frame.localY(x, y, z)));
        double depth = frame.localZ(x, y, z);
        return Math.sqrt(outside * outside + depth * depth);
    }

    /**
     * Where the ray from p along dir meets the zone, as a vertex in world coordinates with the zone's normal; null
     * when it misses the zone, runs along the plane, leaves it (or, when frontOnly, comes from behind) or the hit is
     * farther than maxDistance.
     */
    default LineState buildItem(Point3dExt p, Vector3dExt dir, boolean frontOnly, double maxDistance) {
        Material2 frame = hasData() ? getMaterial() : null;
        if (frame == null || p == null || dir == null) {
            return null;
        }
        double z = frame.localZ(p.x, p.y, p.z);
        double dz = frame.dotAxis(dir.x, dir.y, dir.z);
        // Rejects rays nearly parallel to the plane (|dz| below 1e-12), rays moving along the
        // normal when frontOnly, and rays whose start side and direction share a sign, since they
        // move away from the plane.
        if (Math.abs(dz) < 1e-12 || (frontOnly && dz > 0.0) || z * dz > 0.0) {
            return null;
        }
        // Ray parameter of the plane crossing, in multiples of dir, not in distance.
        double t = -z / dz;
        Point3dExt hit = new Point3dExt(p.x + t * dir.x, p.y + t * dir.y, p.z + t * dir.z);
        double length = Math.sqrt(dir.x * dir.x + dir.y * dir.y + dir.z * dir.z);
        // t is scaled by the length of dir before the comparison: t = 2 with |dir| = 3 is a
        // distance of 6; an infinite maxDistance skips the check.
        if (maxDistance != Double.POSITIVE_INFINITY && t * length > maxDistance) {
            return null;
        }
        // The hit is on the plane, so only its plane coordinates are tested against the outline.
        if (!contains(frame.localX(hit.x, hit.y, hit.z), frame.localY(hit.x, hit.y, hit.z))) {
            return null;
        }
        ColoredVertex vertex = new ColoredVertex(hit, 0);
        Vector3dExt normal = frame.getNormal();
        vertex.setNormal(NormalMapEncoder.encodeDirection(normal.x, normal.y, normal.z, 10));
        return vertex;
    }

    /** The point of the zone nearest to the world point, in the zone's plane coordinates; null without data. */
    default LineState lineStateAt(Point3dExt p) {
        Material2 frame = hasData() ? getMaterial() : null;
        return frame == null || p == null ? null : projectPoint(frame.localX(p.x, p.y, p.z), frame.localY(p.x, p.y, p.z));
    }

    /**
     * The point of the zone nearest to the plane point (u, v), in plane coordinates: the point itself inside the
     * outline, else the nearest point of the outline; null without data.
     */
    default LineState projectPoint(double u, double v) {
        // With fewer than two vertices there is no edge to project onto.
        if (!hasData() || getCount() < 2) {
            return null;
        }
        // Inside the outline the point is its own nearest point.
        if (contains(u, v)) {
            return new ColoredVertex(new Point3dExt(u, v, 0.0), 0);
        }
        // Starts at the point itself; the first edge always replaces it, since best starts at
        // infinity.
        double bestX = u;
        double bestY = v;
        double best = Double.POSITIVE_INFINITY;
        int n = getCount();
        for (int i = 0; i < n; i++) {
            double ax = readLevel(i);
            double ay = readMin(i);
            double length = readDeviation(i);
            // Projects onto edge i's unit direction and clamps to [0, length] so the nearest point
            // stays on the edge; a zero-length edge uses its vertex. Vertex (0, 0), direction (1,
            // 0), length 4 and point (6, 2) give t = 6, clamped to 4, nearest (4, 0).
            double t = length > 0.0 ? ((u - ax) * readMax(i) + (v - ay) * readMean(i)) : 0.0;
            t = Math.max(0.0, Math.min(length, t));
            double px = ax + t * readMax(i);
            double py = ay + t * readMean(i);
            // Squared distances order the same as distances, so no square root is taken.
            double d = (px - u) * (px - u) + (py - v) * (py - v);
            if (d < best) {
                best = d;
                bestX = px;
                bestY = py;
            }
        }
        return new ColoredVertex(new Point3dExt(bestX, bestY, 0.0), 0);
    }
}
