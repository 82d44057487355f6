package unnamed;

import app.layer.ClipMode;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Traces a tube-shaped run of points (a pipe, a bar) from a start point along a direction and gives it as a plate
 * whose round profile of the tube's radius is swept along the traced centre line.
 * <p>
 * Each step isolates a slab of the rule's points just ahead of the current centre, across the current direction;
 * the centroid of the slab's points is the next centre and the way from the last centre to it the next direction.
 * The trace ends where no points are found for a while, or where the line would turn too sharply.
 */
public final class PlateBuilder {

    private static final int MAX_STEPS = 1000;
    /** length of a slab, in radii */
    private static final double STEP_FACTOR = 2.0;
    /** half width of a slab, in radii */
    private static final double SLAB_FACTOR = 1.5;
    /** longest stretch without points, in radii */
    private static final double MAX_GAP_FACTOR = 6.0;
    /** least cosine of the turn between two steps */
    private static final double MIN_TURN_COS = Math.cos(Math.toRadians(45.0));
    private static final int PROFILE_POINTS = 16;

    private PlateBuilder() {
    }

    /**
     * @param origin the start of the trace, on the tube's axis
     * @param direction the way the trace goes
     * @param radius the tube's radius
     * @param rule the rule whose points are traced; its material gets the plate
     * @param minPoints least number of points a slab must hold to place a centre
     * @param outputDir where the traced centre line is written (name.txt, one point a line); null for none
     * @param name the name of the plate
     * @param nodes the tree nodes loaded while tracing, by node (for the caller to release)
     * @param attach whether the plate is added to the analysis
     * @param analysis the analysis the plate is added to
     * @return the plate, or null when fewer than two centres were found
     */
    public static Plate build(Point3dExt origin, Vector3dExt direction, double radius, ClipRule rule, int minPoints,
            Path outputDir, String name, Map<TileNode, TileNode> nodes, boolean attach, Analysis2 analysis) {
        // Null inputs, a zero direction, or a radius that is not positive give no plate. The
        // negated comparison also turns away a NaN radius.
        if (origin == null || direction == null || rule == null || !(radius > 0.0) || direction.length() == 0.0) {
            return null;
        }
        Material3 model = rule.getMaterial();
        // With radius 0.5, each slab is 1.0 long and 1.5 wide (half width 0.75). The trace stops
        // once more than 3.0 has passed without points.
        double step = STEP_FACTOR * radius;
        double halfWidth = SLAB_FACTOR * radius;
        Vector3dExt dir = new Vector3dExt(direction);
        dir.normalize();
        Point3dExt current = new Point3dExt(origin);
        List<Point3dExt> line = new ArrayList<>();
        line.add(new Point3dExt(current));
        double gap = 0.0;
        for (int i = 0; i < MAX_STEPS; i++) {
            Point3dExt ahead = new Point3dExt(current);
            // The slab is centred half a step ahead, so it runs from the current centre to one
            // full step ahead.
            ahead.scaleAdd(0.5 * step, dir, ahead);
            Material2 frame = new Material2();
            frame.setOrigin(ahead);
            frame.setDirection(dir, false);
            Camera slab = Camera.create(frame, model, halfWidth, halfWidth, 0.5 * step);
            rule.apply(slab, model, ClipMode.ISOLATE, 0);
            List<Item> items = LayerRenderer.collectShapes(rule, model, 2, null, 0, RouteNodeFactory::new, nodes);
            // The clip is removed before the result is checked, so a step that finds too few
            // points still leaves the rule unclipped.
            rule.removeClip(slab);
            // A minPoints below 1 still asks for one point, so the centroid never divides by zero.
            if (items == null || items.size() < Math.max(1, minPoints)) {
                // An empty slab moves the search one step on in the same direction, and the centre
                // line gets no point for it.
                current.scaleAdd(step, dir, current);
                gap += step;
                if (gap > MAX_GAP_FACTOR * radius) {
                    break;
                }
                continue;
            }
            gap = 0.0;
            Point3dExt centre = new Point3dExt();
            for (Item item : items) {
                centre.x += item.getX();
                centre.y += item.getY();
                centre.z += item.getZ();
            }
            // The centre is the mean position of the slab's points.
            centre.scale(1.0 / items.size());
            Vector3dExt next = new Vector3dExt(centre.x - current.x, centre.y - current.y, centre.z - current.z);
            // A centroid at the current centre gives no direction to go on with.
            if (next.length() == 0.0) {
                break;
            }
            next.normalize();
            // A turn of more than 45 degrees ends the trace, and that centroid is not added.
            if (next.dot(dir) < MIN_TURN_COS) {
                break;
            }
            dir = next;
            current = centre;
            line.add(new Point3dExt(current));
        }
        if (line.size() < 2) {
            return null;
        }
        if (outputDir != null && name != null) {
            writeLine(outputDir.resolve(name + ".txt"), line);
        }
        Plate plate = new Plate(null, model);
        List<Point22> profile = new ArrayList<>();
        // The profile has 16 points on a circle of the tube's radius, 22.5 degrees apart.
        for (int k = 0; k < PROFILE_POINTS; k++) {
            double angle = 2.0 * Math.PI * k / PROFILE_POINTS;
            profile.add(new Point22(radius * Math.cos(angle), radius * Math.sin(angle)));
        }
        plate.setPoints(profile);
        plate.setOutline(line, 2.0 * radius);
        if (name != null) {
            plate.setName(name, false);
        }
        plate.build();
        if (attach && analysis != null) {
            plate.finish(analysis, "", true, true, false, true);
        }
        return plate;
    }

    private static void writeLine(Path file, List<Point3dExt> line) {
        StringBuilder text = new StringBuilder();
        for (Point3dExt p : line) {
            text.append(String.format(Locale.US, "%f %f %f%n", p.x, p.y, p.z));
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged; the plate is still built and returned.
            Log.logger.error(e.getMessage(), e);
        }
    }
}
