package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sphere geometry (ray hits, box overlap, bounds) and the voxel job that fills the cells of a box that lie inside
 * the included elements and outside the excluded ones, as a sphere's shell is cut.
 */
public class SphereMath implements VoxelJob {

    /** Cells across the sphere's diameter when its voxel resolution is chosen. */
    public static final int CELLS_ACROSS = 64;

    /**
     * Six values, minX, minY, minZ, maxX, maxY, maxZ, as bounds() returns them; run reads them by
     * index.
     */
    private double[] bounds = new double[6];
    private final List<double[]> filledCells = new ArrayList<>();
    private double cellSize;

    /** The first point where the ray meets the sphere (the ray's start when it starts inside); null on a miss. */
    public static PrimitiveSink intersectRay(Point3dExt start, Vector3Ext direction, Point3dExt center,
            double radius) {
        // A missing argument or a radius that is zero or negative never hits.
        if (start == null || direction == null || center == null || radius <= 0) {
            return null;
        }
        double ox = start.x - center.x, oy = start.y - center.y, oz = start.z - center.z;
        double a = direction.x * direction.x + direction.y * direction.y + direction.z * direction.z;
        // A zero direction never moves along the ray, so there is no hit.
        if (a == 0) {
            return null;
        }
        double b = 2 * (ox * direction.x + oy * direction.y + oz * direction.z);
        double c = ox * ox + oy * oy + oz * oz - radius * radius;
        // Solves a t² + b t + c = 0; c is the squared distance to the centre minus the squared
        // radius, so c <= 0 means the start is inside or on the sphere.
        double disc = b * b - 4 * a * c;
        if (disc < 0) {
            return null;
        }
        double root = Math.sqrt(disc);
        // Nearer root first. E.g. start (-5, 0, 0), direction (1, 0, 0), unit sphere at the
        // origin: a = 1, b = -10, c = 24, disc = 4, t = 4, which gives the hit (-1, 0, 0).
        double t = (-b - root) / (2 * a);
        // The nearer root lies behind the start, so only the farther one can still be ahead.
        if (t < 0) {
            t = (-b + root) / (2 * a);
            if (t < 0) {
                return null;
            }
            // When the start is inside, the hit is the start itself.
            if (c <= 0) {
                t = 0;
            }
        }
        MutablePositionedColor hit = new MutablePositionedColor();
        hit.setPosition((float) (start.x + t * direction.x), (float) (start.y + t * direction.y),
                (float) (start.z + t * direction.z));
        return hit;
    }

    /** Whether the sphere meets the box: the box point nearest the centre lies within the radius. */
    public static boolean intersectsBox(BoundingBox2 box, double x, double y, double z, double radius) {
        if (!BoundingBox2.isValid(box)) {
            return false;
        }
        Point3dExt min = box.getMin();
        Point3dExt max = box.getMax();
        // Clamping the centre into the box gives the box point nearest to it.
        double dx = x - Math.max(min.x, Math.min(x, max.x));
        double dy = y - Math.max(min.y, Math.min(y, max.y));
        double dz = z - Math.max(min.z, Math.min(z, max.z));
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /** The sphere's box as minX, minY, minZ, maxX, maxY, maxZ. */
    public static double[] bounds(double x, double y, double z, double radius) {
        // E.g. centre (1, 2, 3) and radius 2 give {-1, 0, 1, 3, 4, 5}.
        return new double[] {x - radius, y - radius, z - radius, x + radius, y + radius, z + radius};
    }

    /** The cell size for a sphere of the radius: {@link #CELLS_ACROSS} cells across it, not below the tolerance. */
    public static double resolution(double radius) {
        // E.g. radius 3.2 gives 6.4 / 64 = 0.1 unless the tolerance is larger; a negative radius
        // gives the same size.
        return Math.max(Tolerances.minLength, 2 * Math.abs(radius) / CELLS_ACROSS);
    }

    @Override
    public void setBounds(double[] bounds) {
        // Keeps its own copy, so later changes to the caller's array have no effect.
        this.bounds = bounds.clone();
    }

    public double[] getBounds() {
        return bounds.clone();
    }

    @Override
    public void run(List<Repeat> repeats, List<SceneElement> includeItems, List<SceneElement> excludeItems,
            boolean showAnalysis, int analysisMode, double cellSize) {
        // Cleared first, so an early return leaves no cells from an earlier run.
        filledCells.clear();
        this.cellSize = cellSize;
        if (cellSize <= 0 || includeItems == null) {
            return;
        }
        // Rounded up so a partial cell at the far edge is covered: a width of 1.05 with cells of
        // 0.1 gives 11 cells, and the last centre lies past the max.
        int nx = (int) Math.ceil((bounds[3] - bounds[0]) / cellSize);
        int ny = (int) Math.ceil((bounds[4] - bounds[1]) / cellSize);
        int nz = (int) Math.ceil((bounds[5] - bounds[2]) / cellSize);
        for (int i = 0; i < nx; i++) {
            // Cell centres, half a cell in from the min.
            double x = bounds[0] + (i + 0.5) * cellSize;
            for (int j = 0; j < ny; j++) {
                double y = bounds[1] + (j + 0.5) * cellSize;
                for (int k = 0; k < nz; k++) {
                    double z = bounds[2] + (k + 0.5) * cellSize;
                    // A cell is filled when it lies in some included item and in no excluded one.
                    if (inside(x, y, z, includeItems) && (excludeItems == null || !inside(x, y, z, excludeItems))) {
                        filledCells.add(new double[] {x, y, z});
                        if (repeats != null) {
                            for (Repeat repeat : repeats) {
                                // Each repeat adds a moved copy of the centre without testing it
                                // again, so the list can hold repeated points.
                                if (repeat != null && repeat.placement() != null) {
                                    Point3dExt moved = new Point3dExt(x, y, z);
                                    repeat.placement().transform(moved);
                                    filledCells.add(new double[] {moved.x, moved.y, moved.z});
                                }
                            }
                        }
                    }
                }
            }
        }
        if (showAnalysis) {
            Log.Logs.info("voxel job (mode " + analysisMode + "): " + filledCells.size() + " cells of "
                    + cellSize + " filled");
        }
    }

    private static boolean inside(double x, double y, double z, List<SceneElement> items) {
        for (SceneElement item : items) {
            // Any one item is enough.
            if (item != null && item.hitTestPoint(x, y, z, item.getScene())) {
                return true;
            }
        }
        return false;
    }

    /** The centres (x, y, z) of the filled cells of the last run. */
    public List<double[]> getFilledCells() {
        // A read-only view rather than a copy: the next run changes what it shows.
        return Collections.unmodifiableList(filledCells);
    }

    public double getCellSize() {
        return cellSize;
    }
}
