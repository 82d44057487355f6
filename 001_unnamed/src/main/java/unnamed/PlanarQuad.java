/*
 * Keeps a planar four-corner overlay in step with two sets of points: reference corners taken from
 * the basis rectangle in refresh, and fitted points chosen from a projected rectangle in
 * computeCorners or fitCornersChecked by whichever cyclic order best matches those corners.
 * updateGeometry then derives from the fitted points an offset copy pushed back along the plane
 * normal, a fresh local projection frame and a label scale. A separate measured frame is parsed in
 * rebuildFrame from an attribute string of four 3D points, and updateFromImage can refit those
 * points and write them back in the same layout. readLines and load each finish by calling
 * refresh, updateGeometry and rebuildFrame in that order, so all derived state is rebuilt from the
 * newly read values. Text keys and labels are looked up by index in a static string table, and
 * GeometryField keys are routed through a lazily built ordinal map.
 */
package unnamed;

import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import annotations.Dynamic;
import annotations.NonNull;

import app.graphics.FilterMode;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * PlanarQuad — a rectangular planar overlay shape with 4 corners forming a
 * planar quadrilateral.
 */
public class PlanarQuad extends PlanarOverlay {

    /**
     * Identifier returned by getTypeId for this overlay type.
     */
    public static final int TYPE_CODE = 3501;

    /**
     * Factor applied in updateGeometry to the largest local extent of the points; extents of 2.0,
     * 1.0 and 0.0 give a scale of 0.15 × 2.0 = 0.3.
     */
    private static final float LABEL_SCALE = 0.15f;

    /**
     * Reset to true at the start of readLines, written by save right after divisions and read back
     * by load in the same order.
     */
    private boolean inverted = true;
    /**
     * Multiplier of the base size for the normal offset in updateGeometry, also passed to scene
     * building and face labels; both corner-fitting methods reset it to 1.
     */
    private int divisions = 1;
    /**
     * Copies of the first four points moved against the plane normal by baseSize × divisions;
     * cleared and refilled on every updateGeometry call.
     */
    private List<Point3fExt> offsetPoints = new ArrayList<Point3fExt>();
    /**
     * Unshifted copies of the same four points, rebuilt alongside offsetPoints so the two lists
     * share indices.
     */
    private List<Point3fExt> basePoints = new ArrayList<Point3fExt>();
    /**
     * Reference corners from the basis rectangle, set by refresh; stays null until refresh runs
     * with a basis, and the corner-fitting methods act only when it holds exactly four points.
     */
    private List<Point3fExt> corners = null;
    /**
     * Plane surface through the first three reference corners; answers distance, overlap and
     * alignment queries while the quad has no fitted points.
     */
    private Contour interior;
    /**
     * Name read from the properties in refresh; getName returns it when the names list is empty.
     */
    private String cachedName = null;
    /**
     * Length from measured point 0 to point 1, zero when the quad is not measured; checked by
     * SizeValidator in getStatus and passed to fitPoints in updateFromImage.
     */
    private double edgeA = 0.0;
    /**
     * Length from measured point 1 to point 2, zero when not measured; used together with edgeA.
     */
    private double edgeB = 0.0;
    /**
     * The four measured points parsed in rebuildFrame, in parse order; null when the quad is not
     * measured.
     */
    private List<Point3dExt> defPoints = null;
    /**
     * Frame built from defPoints: x-axis along the first edge, y-axis in the plane across it,
     * origin at the centre of the 0–2 diagonal; null when not measured.
     */
    private Projector frame = null;

    /**
     * Filled on first use by getEnumMap; volatile so an array published by one thread is seen
     * whole by others, and concurrent first calls simply build equal arrays.
     */
    private static volatile int[] enumOrdinalMap;
    /**
     * Filled once by the static initializer and read by index throughout the class.
     */
    private static final String[] stringTable;

    public PlanarQuad() {}

    public PlanarQuad(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    @Override
    public void init(AppContext3 appContext, Geometry2 geometry) {
        super.init(appContext, geometry);
    }

    @Override
    public void refresh(final StringListStore store) {
        // The superclass refresh runs first; the method then stops early while properties is still
        // null, leaving the corners and the name untouched.
        super.refresh(store);
        if (properties == null) {
            return;
        }
        final String s = (String) properties.get((Object) stringTable[90]);
        // The name is set only when empty, so a name already given is kept, while cachedName is
        // updated on every call.
        if (this.getName() == null || this.getName().isEmpty()) {
            this.setName(s, false);
        }
        this.cachedName = s;
        // Corners are rebuilt as a new list each time, converting each double corner of the basis
        // rectangle to float; without a basis the previous corners and interior stay as they were.
        if (basis != null) {
            this.corners = new ArrayList<Point3fExt>();
            for (Point3dExt corner : basis.rectangleCorners(0.0, 0.0, 0.0, width, height)) {
                this.corners.add(new Point3fExt(corner));
            }
            // The interior plane uses only corners 0, 1 and 2, so the rectangle call must return
            // at least three corners.
            this.interior = new PlaneSurface(this.corners.get(0), this.corners.get(1), this.corners.get(2));
        }
    }

    @Override
    public void rebuildFrame() {
        super.rebuildFrame();
        // Measured state is cleared before the isMeasured check, so an unmeasured quad always ends
        // with zero edge lengths and null defPoints and frame.
        edgeA = 0.0;
        edgeB = 0.0;
        this.defPoints = null;
        this.frame = null;
        if (!this.isMeasured()) {
            return;
        }
        // The attribute holds twelve numbers, three per point, split on single spaces; a doubled
        // space yields an empty token and parseDouble then throws NumberFormatException.
        String s = (String) attributes.get((Object) stringTable[76]);
        this.defPoints = new ArrayList<Point3dExt>();
        String[] ss = s.trim().split(" ");
        int i = 0;
        // Each triple (a, b, c) is stored as (-a, c, b): the first value is negated and the other
        // two swap, so "1 2 3" becomes (-1, 3, 2); updateFromImage writes points back in the
        // reverse layout.
        this.defPoints.add(new Point3dExt(-Double.parseDouble(ss[i].trim()), Double.parseDouble(ss[(i + 2)].trim()), Double.parseDouble(ss[(i + 1)].trim())));
        i += 3;
        this.defPoints.add(new Point3dExt(-Double.parseDouble(ss[i].trim()), Double.parseDouble(ss[(i + 2)].trim()), Double.parseDouble(ss[(i + 1)].trim())));
        i += 3;
        this.defPoints.add(new Point3dExt(-Double.parseDouble(ss[i].trim()), Double.parseDouble(ss[(i + 2)].trim()), Double.parseDouble(ss[(i + 1)].trim())));
        i += 3;
        this.defPoints.add(new Point3dExt(-Double.parseDouble(ss[i].trim()), Double.parseDouble(ss[(i + 2)].trim()), Double.parseDouble(ss[(i + 1)].trim())));
        i += 3;
        // Edge lengths are taken between measured points 0–1 and 1–2, the two sides meeting at
        // point 1.
        edgeA = VectorMath.distance((Point2) this.defPoints.get(0), (Point2) this.defPoints.get(1));
        edgeB = VectorMath.distance((Point2) this.defPoints.get(1), (Point2) this.defPoints.get(2));
        this.frame = new Projector();
        // u is the unit direction of the first edge, from point 0 to point 1.
        Vector3Ext u = new Vector3Ext(this.defPoints.get(1).x - this.defPoints.get(0).x, this.defPoints.get(1).y - this.defPoints.get(0).y, this.defPoints.get(1).z - this.defPoints.get(0).z);
        u.normalize();
        // u2 is the unit direction of the second edge, from point 1 to point 2.
        Vector3Ext u2 = new Vector3Ext(this.defPoints.get(2).x - this.defPoints.get(1).x, this.defPoints.get(2).y - this.defPoints.get(1).y, this.defPoints.get(2).z - this.defPoints.get(1).z);
        u2.normalize();
        // (u × u2) × u lies in the plane, perpendicular to u and on u2's side; for u = (1,0,0) and
        // u2 = (0,1,0) it gives (0,0,1) × (1,0,0) = (0,1,0), and its length is the sine of the
        // angle between the edges.
        Vector3Ext u3 = VectorMath.cross(VectorMath.cross(u, u2), u);
        this.frame.setAxes(u, u3, false, false);
        // For a rectangle the midpoint of points 0 and 2 is the centre, so the frame origin sits
        // in the middle of the measured quad.
        this.frame.setOrigin((Tuple3d) VectorMath.midpoint(new Point3dExt(this.defPoints.get(0)), new Point3dExt(this.defPoints.get(2))));
    }

    @Override
    public ConfigMap buildProperties() {
        ConfigMap fq = new ConfigMap();
        // Frame properties go in first; the measured lengths and any partner metrics added below
        // are put into the same map afterwards.
        this.addFrameProperties(fq, -1, this.getKind(), basis, width, height, projection, this.getTransform());
        if (projection != null) {
            projection.xAxis();
            projection.yAxis();
            // Vectors spanning the full width and height are mapped to world space, and their
            // lengths are measured through the basis and stored under two keys.
            Vector3Ext u = projection.localToWorldVector(width, 0.0, 0.0);
            Vector3Ext u2 = projection.localToWorldVector(0.0, height, 0.0);
            double g = basis.measureLength(u.x, u.y, u.z);
            double g2 = basis.measureLength(u2.x, u2.y, u2.z);
            fq.put(TitleParser.buildKey(stringTable[0], -1, -1, false, false, false, false, false), g);
            fq.put(TitleParser.buildKey(stringTable[108], -1, -1, false, false, false, false, false), g2);
        }
        String kind = this.getKind();
        // Only for the kind in stringTable[48], and only when the partner from Settings6.findOther
        // is also a PlanarQuad of that kind, are edge metrics between both quads merged in; their
        // keys replace any equal keys already in the map.
        if (stringTable[48].equals(kind)) {
            BaseOverlay other = Settings6.findOther(this);
            if (other != null && other instanceof PlanarQuad && stringTable[48].equals(other.getKind())) {
                PlanarQuad otherQuad = (PlanarQuad) other;
                ConfigMap fq2 = EdgeMetricsCalculator.computeEdgeMetrics(basis, otherQuad.getPlane(), projection, otherQuad.getProjection(1), width, height, otherQuad.getSizeU(), otherQuad.getSizeV(), this.getGeometry());
                if (fq2 != null) {
                    fq.putAll(fq2);
                }
            }
        }
        return fq;
    }

    @Override
    public int getStatus() {
        // Yields 1, 0 or -1: an incomplete quad gives 1 when its state code is 0, else -1; a
        // complete quad gives 0 when SizeValidator rejects its size against the measured edges,
        // else 1.
        if (!this.isComplete()) {
            if (getStateCode() == 0) {
                return 1;
            }
            return -1;
        } else {
            if (!SizeValidator.isValid(width, height, edgeA, edgeB, Settings6.sizeTolerance, null)) {
                return 0;
            }
            return 1;
        }
    }

    @Override
    public void computeCorners(Projector target, double x, double y) {
        boolean suppressed = MeasurementLabels.isEnabled();
        // Returns without any change unless there are exactly four reference corners.
        if (corners.size() != 4) {
            return;
        }
        double bu = this.getSizeU();
        double bv = this.getSizeV();
        // Candidates are the target frame's rectangle corners of size U × V as floats; output
        // point i will be candidate (i + offset) % 4.
        List candidates = floatPoints(target.rectangleCorners(0.0, 0.0, 0.0, bu, bv));
        int offset = 0;
        if (bu == bv) {
            // a square may match the corners at any of its four rotations
            double[] errors = new double[4];
            for (int shift = 0; shift < 4; ++shift) {
                errors[shift] = 0.0;
                for (int k = 0; k < 4; ++k) {
                    // Candidate (k + shift) % 4 is compared with corner k, so each shift scores
                    // one cyclic rotation of the candidate order.
                    final double distance = VectorMath.distance((Point3fExt) candidates.get((k + shift) % 4), (Point2) corners.get(k));
                    errors[shift] += distance * distance;
                }
                errors[shift] /= 4.0;
            }
            // The lowest mean squared error wins and ties keep the earlier shift; errors {0.5,
            // 0.1, 0.1, 0.3} give offset 1.
            double best = errors[0];
            for (int shift = 1; shift < 4; ++shift) {
                if (errors[shift] < best) {
                    offset = shift;
                    best = errors[shift];
                }
            }
        }
        // in the suppressed state the two-way match also runs for squares and replaces the result
        if (bu != bv || suppressed) {
            // Only shifts 0 and 2 are scored here, since turning a non-square rectangle by half a
            // turn keeps its side lengths while a quarter turn swaps them; pair errors {0.2, 0.05}
            // give offset 2.
            final double[] pairErrors = new double[2];
            for (int pair = 0; pair < 2; ++pair) {
                pairErrors[pair] = 0.0;
                for (int k = 0; k < 4; ++k) {
                    final double distance = VectorMath.distance((Point3fExt) candidates.get((k + 2 * pair) % 4), (Point2) corners.get(k));
                    pairErrors[pair] += distance * distance;
                }
                pairErrors[pair] /= 4.0;
            }
            offset = 0;
            if (pairErrors[1] < pairErrors[0]) {
                offset = 2;
            }
        }
        // Points become a new list, so code still holding the earlier list does not see the fitted
        // corners.
        points = new ArrayList<Point3fExt>();
        for (int index = 0; index < 4; ++index) {
            points.add((Point3fExt) candidates.get((index + offset) % 4));
        }
        // divisions returns to 1 before the geometry update so the offset copy uses a single base
        // size; isRefreshed is set only after updateGeometry here, whereas fitCornersChecked sets
        // it before.
        divisions = 1;
        this.updateGeometry();
        phase = defaultPhase;
        isRefreshed = true;
        this.notifyChanged(true);
    }

    @Override
    public List<Point3fExt> getCorners() {
        // Returns the stored list itself, so changes made by a caller change this quad's corners.
        return corners;
    }

    @Override
    public List<Point3fExt> getPoints() {
        return this.points;
    }

    /** The surface spanned by the quad's corners. */
    public Contour getContour() {
        return this.interior;
    }

    @Override
    public boolean canEdit(final DimensionOverlay overlay, final Context pt) {
        // Editing is allowed for any overlay or context as long as the quad is not locked.
        return !this.isLocked();
    }

    @Override
    public boolean handleClick(final DimensionOverlay overlay, final Context pt, final KeyAction action, final int x, final int y, final Point3dExt point, final boolean modifier, final Entity entity) {
        boolean suppressed = false;
        final boolean disabled = MeasurementLabels.isDisabled();
        // The aligner's width selects the drag mode, and the working frame comes from its solve
        // result when a limb is present, otherwise from this quad's projection.
        final BoneAligner tg = new BoneAligner(pt);
        final int width = tg.width;
        Projector iw;
        if (tg.hasLimb()) {
            iw = tg.solve(this);
        }
        else {
            iw = projection;
        }
        // The click position and the action's anchor are turned into world source and target
        // points through this quad's 3D projector.
        final TransformPair hh = new TransformPair(pt, new Point22((double) x, (double) y), new Point22((double) action.anchorX, (double) action.anchorY), this.getProjector3());
        final Point3dExt sourcePoint = hh.getSourcePoint();
        final Point3dExt targetPoint = hh.getTargetPoint();
        // Without an overlay or its panel nothing moves and false is returned.
        if (((overlay != null) ? overlay.getPanel() : null) == null) {
            return suppressed;
        }
        // Both points are brought into the working frame's local coordinates before the drag is
        // applied.
        final Point3dExt localSource = iw.worldToLocal(sourcePoint);
        final Point3dExt localTarget = iw.worldToLocal(targetPoint);
        iw.localToWorldVector(localTarget.x - localSource.x, localTarget.y - localSource.y, 0.0);
        boolean moved;
        // Drag mode 2 first drags without the constraint flag and, unless
        // MeasurementLabels.isDisabled() is true, drags again with it; every other mode drags
        // once, constrained only when the overlay's edit state says so.
        switch (width) {
            case 2: {
                moved = this.applyDrag(overlay, iw, sourcePoint, targetPoint, false);
                if (!disabled) {
                    moved = this.applyDrag(overlay, iw, sourcePoint, targetPoint, overlay.editState != null && overlay.editState.constrained);
                }
                break;
            }
            default: {
                moved = this.applyDrag(overlay, iw, sourcePoint, targetPoint, overlay.editState != null && overlay.editState.constrained);
                break;
            }
        }
        // Only a real move clears the caches and derived values and rebuilds the geometry; the
        // result tells the caller whether anything changed.
        if (moved) {
            this.resetCache();
            this.resetDerived();
            this.updateGeometry();
        }
        return moved;
    }

    private void resetPlane() {
        // Replaces the projection with a fresh projector so the axes and origin set in
        // updateGeometry start from a clean frame.
        projection = new Projector();
    }

    @Override
    public void updateGeometry() {
        // Both derived lists are emptied even when there are fewer than four points; in that case
        // they stay empty and projection and scale keep their previous values.
        super.updateGeometry();
        this.offsetPoints.clear();
        this.basePoints.clear();
        final double baseSize = this.getBaseSize();
        if (points != null && points.size() > 3) {
            final List list = new ArrayList();
            list.add(this.cornerAt(0));
            list.add(this.cornerAt(1));
            list.add(this.cornerAt(2));
            // The plane normal is fitted through the first three points and turned, when needed,
            // to face the same side as the basis z-axis.
            final Vector3Ext normalOf = PlaneFit.normalOf(list);
            Normal normal;
            if (normalOf != null) {
                normal = new Normal(normalOf);
            }
            else {
                normal = null;
            }
            if (VectorMath.dot((Axis) normal, (Axis) basis.zAxis()) < 0.0) {
                normal.negate();
            }
            // The two Normal values from VectorMath.crossPoints for corners 0–1 and 1–2 become the
            // in-plane axes of the rebuilt projection.
            final Normal crossPoints = VectorMath.crossPoints(this.cornerAt(0), this.cornerAt(1));
            final Normal crossPoints2 = VectorMath.crossPoints(this.cornerAt(1), this.cornerAt(2));
            // Offset distance is baseSize × divisions; a base size of 0.01 with divisions 3 moves
            // each offset point 0.03 against the normal.
            final double val = baseSize * this.divisions;
            // Only the first four points are used here even if the list holds more.
            for (int n = 0; n < 4; ++n) {
                this.offsetPoints.add(new Point3fExt((float) (this.cornerAt(n).x - val * normal.x), (float) (this.cornerAt(n).y - val * normal.y), (float) (this.cornerAt(n).z - val * normal.z)));
            }
            for (int n2 = 0; n2 < 4; ++n2) {
                this.basePoints.add(new Point3fExt(this.cornerAt(n2).x, this.cornerAt(n2).y, this.cornerAt(n2).z));
            }
            if (crossPoints != null && crossPoints2 != null) {
                final Normal f = basis.xAxis();
                final Normal h = basis.yAxis();
                // Both axes are negated together when either points against the basis x or y axis,
                // so the pair keeps its relative orientation.
                if (VectorMath.dot((Axis) crossPoints, (Axis) f) < 0.0 || VectorMath.dot((Axis) crossPoints2, (Axis) h) < 0.0) {
                    crossPoints.negate();
                    crossPoints2.negate();
                }
                // The projection is replaced only when both axes exist; otherwise the previous
                // frame is kept and used for the bounds below.
                this.resetPlane();
                projection.setAxes(crossPoints, crossPoints2, false, false);
                projection.setOrigin((Tuple3f) VectorMath.midpoint(this.cornerAt(0), this.cornerAt(2)));
            }
            // Extents are measured in the projection's local coordinates, so the scale does not
            // depend on how the quad sits in world space.
            double minX = Double.POSITIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double minZ = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            double maxZ = Double.NEGATIVE_INFINITY;
            for (final Point3fExt point3fExt : this.points) {
                final Point3fExt local = this.projection.worldToLocal(point3fExt);
                if (local.x < minX) {
                    minX = local.x;
                }
                if (local.y < minY) {
                    minY = local.y;
                }
                if (local.z < minZ) {
                    minZ = local.z;
                }
                if (local.x > maxX) {
                    maxX = local.x;
                }
                if (local.y > maxY) {
                    maxY = local.y;
                }
                if (local.z > maxZ) {
                    maxZ = local.z;
                }
            }
            // A local box of 2.0 × 1.0 × 0.0 yields a scale of 0.15 × 2.0 = 0.3 for labels and
            // markers.
            this.scale = LABEL_SCALE * (float) Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
            // finishUpdate runs only when at least four points exist.
            this.finishUpdate();
        }
    }

    @Override
    public void addToScene(final BranchGroup branchGroup, final Context pt, final SceneEntry entry) {
        // Guides follow Settings6.showGuides; the remaining flags are fixed for this call, so the
        // label comes from the view and active state is taken into account.
        this.addToSceneFull(branchGroup, pt, Settings6.showGuides, true, true, true, false, false, true);
        this.addDecorations(branchGroup, pt);
    }

    private boolean addToSceneFull(final BranchGroup branchGroup, final Context context, final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7) {
        boolean b8;
        // When b5 is true both active flags are passed as false, otherwise both follow isActive.
        if (b5) {
            b8 = false;
        }
        else {
            b8 = this.isActive();
        }
        boolean b9;
        if (b5) {
            b9 = false;
        }
        else {
            b9 = this.isActive();
        }
        String s;
        // The label is empty when b6 is set or there is no context to name the view.
        if (b6 || context == null) {
            s = "";
        }
        else {
            s = this.labelFor(context.getView());
        }
        // Width, height and depth are passed twice, once as the size and once as the extents,
        // along with the fill mode, label, line width, selected index, kind and divisions.
        return this.addFrameToScene(branchGroup, this.basis, this.projection, this.width, this.height, this.depth, this.width, this.height, this.depth, context, b, b2, b3, b4, this.getFillMode(), s, b7, b8, b9, this.resolveMode(true), this.getLineWidth(), this.getSelectedIndex(), this.getKind(), this.divisions);
    }

    @Override
    public void drawOverlay(final BranchGroup branchGroup, final Context context, final int firstIndex, final int secondIndex) {
        super.drawOverlay(branchGroup, context, firstIndex, secondIndex);
        // The superclass drawing always runs; without a context the method stops before drawing
        // any lines or decorations.
        if (context == null) {
            return;
        }
        String lineStyle = stringTable[100];
        // Line style switches to stringTable[52] when resolveMode(true) returns 1.
        if (this.resolveMode(true) == 1) {
            lineStyle = stringTable[52];
        }
        final boolean active = this.isActive();
        final boolean focused = this.isActive();
        final String s = this.labelFor(context.getView());
        LineDrawer.drawLines(branchGroup, this.points, this.getLineWidth(), lineStyle, true, false, 0.0f, false, context, active, focused, s);
        // Reference corners are drawn only when they exist and guides are enabled; an active quad
        // uses the alternate style and a tagged line.
        if (this.corners != null && Settings6.showGuides) {
            String styles = stringTable[32];
            boolean hasTag = false;
            if (active || focused) {
                styles = stringTable[31];
                hasTag = true;
            }
            LineDrawer.drawLines(branchGroup, this.corners, this.getLineWidth(), styles, true, false, 0.0f, hasTag, context, active, focused, s);
            // Face label size is 0.3 of the smaller side; a 2.0 × 1.0 quad gets 0.3.
            final double labelSize = 0.3 * Math.min(this.getSizeU(), this.getSizeV());
            this.drawFaceLabel(branchGroup, context, this.basis, labelSize, this.divisions, stringTable[3], this.getLineWidth(), active, focused, this.labelFor(context.getView()));
        }
        this.addDecorations(branchGroup, context);
    }

    // Corner of the projected rectangle by index (0..3), or null.
    private Point3dExt getCornerPoint(final int index) {
        // Corners go round the projected rectangle in the order (-,-), (+,-), (+,+), (-,+) of half
        // width and half height at z = 0; for width 2 and height 1, index 2 is local (1, 0.5, 0);
        // any index outside 0–3 gives null.
        if (this.projection == null) {
            return null;
        }
        if (index == 0) {
            return this.projection.localToWorld(-0.5 * this.width, -0.5 * this.height, 0.0);
        }
        if (index == 1) {
            return this.projection.localToWorld(0.5 * this.width, -0.5 * this.height, 0.0);
        }
        if (index == 2) {
            return this.projection.localToWorld(0.5 * this.width, 0.5 * this.height, 0.0);
        }
        if (index == 3) {
            return this.projection.localToWorld(-0.5 * this.width, 0.5 * this.height, 0.0);
        }
        return null;
    }

    @Override
    public void paintHandles(final Context pt, final Graphics2D graphics2D) {
        final SelectionManager selection = SelectionManager.getInstance();
        final boolean b = MeasurementLabels.isDisabled();
        final Color selectedColor = Palette.resolveSelectedColor(SelectionState.SELECTED_VERTEX, "", this.getColor(), null);
        final DimensionOverlay overlay = DimensionOverlay.getInstance();
        // Handles are the fitted points projected to the screen; nothing but the decorations is
        // drawn when there are none or no basis is set.
        final List handles = this.projectPoints(this.points);
        if (!CollectionUtil.isEmpty((Collection) handles) && this.basis != null) {
            final BoneAligner tg = new BoneAligner(pt);
            final int width = tg.width;
            final int height = tg.height;
            final int depth = tg.depth;
            // With a limb present every handle is drawn, the selected one at size 12 with a
            // highlight composite and the others at size 6, and then the aligner's width picks
            // what else is drawn.
            if (tg.hasLimb()) {
                for (int i = 0; i < handles.size(); ++i) {
                    final int size = (i != this.getSelectedIndex()) ? 6 : 12;
                    final Composite composite = (i != this.getSelectedIndex()) ? CompositeStyles.NORMAL : CompositeStyles.HIGHLIGHT;
                    Painter.drawPoint((Point3dExt) handles.get(i), size, pt, graphics2D, this.getLineWidth(), selectedColor, true, true, composite);
                }
                switch (width) {
                    case 1: {
                        if (!overlay.previewOnly) {
                            edges:
                            {
                                // For the kind in stringTable[48] edge 0–1 is drawn first, and
                                // when MeasurementLabels.isDisabled() is true the other edges are
                                // skipped.
                                if (stringTable[48].equals(this.getKind())) {
                                    Painter.drawLine((Point3dExt) handles.get(0), (Point3dExt) handles.get(1), 0.01, Color.white, pt, graphics2D);
                                    if (b) {
                                        break edges;
                                    }
                                }
                                for (int j = 0; j < handles.size(); ++j) {
                                    // The edge from the last handle back to the first is drawn
                                    // only when there are exactly four handles, so an open chain
                                    // stays open.
                                    if (j < handles.size() - 1 || handles.size() == 4) {
                                        Painter.drawLine((Point3dExt) handles.get(j), (Point3dExt) handles.get((j + 1) % this.points.size()), 0.01, Color.white, pt, graphics2D);
                                    }
                                }
                            }
                            // With a selected vertex, a line is drawn from that point to the
                            // selection manager's root observable in the selected color.
                            if (this.selectedIndex() != -1) {
                                Painter.drawLine(this.pointAt(this.selectedIndex()), null, selection.getRootObservable(), this.colorFor(SelectionState.SELECTED), pt, graphics2D);
                            }
                            if (this.basis != null && Settings6.showGuides) {
                                // Each guide links a fitted corner, flattened onto the basis plane
                                // by zeroing its local z, to the matching reference corner; for
                                // kind stringTable[48] with labels disabled only corners 0 and 1
                                // get guides.
                                for (int k = 0; k < this.points.size(); ++k) {
                                    if (!stringTable[48].equals(this.getKind()) || k == 0 || k == 1 || !b) {
                                        final Point3dExt cornerPoint = this.getCornerPoint(k);
                                        final Point3fExt corner = this.corners.get(k);
                                        final Point3dExt local = this.basis.worldToLocal(cornerPoint);
                                        final Point3dExt flat = this.basis.localToWorld(local.x, local.y, 0.0);
                                        this.drawPointToPoint(new Point3fExt(flat), corner, this.basis, pt, graphics2D, Color.cyan);
                                    }
                                }
                                // For kinds other than stringTable[48], an extra guide links the
                                // flattened midpoint of fitted diagonal 0–2 to the midpoint of
                                // reference diagonal 0–2, once the quad has been fitted.
                                if (this.corners != null && this.isRefreshed && this.points.size() > 2 && !stringTable[48].equals(this.getKind())) {
                                    final Point3fExt midpoint = VectorMath.midpoint(this.points.get(0), this.points.get(2));
                                    final Point3fExt midpoint2 = VectorMath.midpoint(this.corners.get(0), this.corners.get(2));
                                    final Point3dExt local = this.basis.worldToLocal(new Point3dExt(midpoint));
                                    final Point3dExt flat = this.basis.localToWorld(local.x, local.y, 0.0);
                                    this.drawPointToPoint(new Point3fExt(flat), midpoint2, this.basis, pt, graphics2D, Color.cyan);
                                }
                            }
                        }
                        this.paintDecorations(pt, graphics2D);
                        return;
                    }
                    case 2: {
                        if (!overlay.previewOnly && this.basis != null && Settings6.showGuides) {
                            // Mode 2 draws vertical guides of the quad's box in basis coordinates,
                            // from its low z to its high z, and only when the box is valid.
                            final BoundingBox2 box = BoundingBox2.of(this.projection, this.basis, this.width, this.height);
                            if (BoundingBox2.isValid(box)) {
                                final double x = box.min().x;
                                final double y = box.min().y;
                                final double z = box.min().z;
                                final double x2 = box.max().x;
                                final double y2 = box.max().y;
                                final double z2 = box.max().z;
                                // Kinds other than stringTable[48] get guides at all four box
                                // corners; when labels are disabled drawing stops there.
                                if (!stringTable[48].equals(this.getKind())) {
                                    final Point3dExt c4 = this.basis.localToWorld(x, y, z);
                                    final Point3dExt c5 = this.basis.localToWorld(x, y, z2);
                                    this.drawPointToPoint(new Point3fExt(c4), new Point3fExt(c5), this.basis, pt, graphics2D, Color.cyan);
                                    final Point3dExt c6 = this.basis.localToWorld(x, y2, z);
                                    final Point3dExt c7 = this.basis.localToWorld(x, y2, z2);
                                    this.drawPointToPoint(new Point3fExt(c6), new Point3fExt(c7), this.basis, pt, graphics2D, Color.cyan);
                                    final Point3dExt c8 = this.basis.localToWorld(x2, y2, z);
                                    final Point3dExt c9 = this.basis.localToWorld(x2, y2, z2);
                                    this.drawPointToPoint(new Point3fExt(c8), new Point3fExt(c9), this.basis, pt, graphics2D, Color.cyan);
                                    final Point3dExt c10 = this.basis.localToWorld(x2, y, z);
                                    final Point3dExt c11 = this.basis.localToWorld(x2, y, z2);
                                    this.drawPointToPoint(new Point3fExt(c10), new Point3fExt(c11), this.basis, pt, graphics2D, Color.cyan);
                                    if (b) {
                                        this.paintDecorations(pt, graphics2D);
                                        return;
                                    }
                                }
                                // Guides at two opposite box corners, (x, y) and (x2, y2), are
                                // drawn for every kind that reaches this point.
                                final Point3dExt c12 = this.basis.localToWorld(x, y, z);
                                final Point3dExt c13 = this.basis.localToWorld(x, y, z2);
                                this.drawPointToPoint(new Point3fExt(c12), new Point3fExt(c13), this.basis, pt, graphics2D, Color.cyan);
                                final Point3dExt c14 = this.basis.localToWorld(x2, y2, z);
                                final Point3dExt c15 = this.basis.localToWorld(x2, y2, z2);
                                this.drawPointToPoint(new Point3fExt(c14), new Point3fExt(c15), this.basis, pt, graphics2D, Color.cyan);
                            }
                        }
                        this.paintDecorations(pt, graphics2D);
                        return;
                    }
                    default: {
                        // Other modes stop after the decorations when labels are disabled;
                        // otherwise they fall through to the multi-selection drawing below.
                        if (b) {
                            this.paintDecorations(pt, graphics2D);
                            return;
                        }
                        break;
                    }
                }
            }
            // An active quad with more than one selected item draws its handles and closing edges
            // again, plus the line for the selected vertex, unless only a preview is shown.
            if (this.isActive() && this.getSelectedItems() > 1) {
                for (int l = 0; l < handles.size(); ++l) {
                    final int size = (l != this.getSelectedIndex()) ? 6 : 12;
                    final Composite composite = (l != this.getSelectedIndex()) ? CompositeStyles.NORMAL : CompositeStyles.HIGHLIGHT;
                    Painter.drawPoint((Point3dExt) handles.get(l), size, pt, graphics2D, this.getLineWidth(), selectedColor, true, true, composite);
                    if (!overlay.previewOnly && (l < handles.size() - 1 || handles.size() == 4)) {
                        Painter.drawLine((Point3dExt) handles.get(l), (Point3dExt) handles.get((l + 1) % this.points.size()), 0.01, Color.white, pt, graphics2D);
                    }
                }
                if (!overlay.previewOnly && this.selectedIndex() != -1) {
                    Painter.drawLine(this.pointAt(this.selectedIndex()), null, selection.getRootObservable(), this.colorFor(SelectionState.SELECTED), pt, graphics2D);
                }
            }
        }
        // Every return path in this method ends with paintDecorations, so decorations are drawn in
        // each mode.
        this.paintDecorations(pt, graphics2D);
    }

    @Deprecated
    @Override
    public void paintEmpty(final Context context, final Graphics2D graphics2D, final int firstIndex, final int secondIndex) {
    }

    @Override
    public List<String> getInfoLines() {
        final List infoLines = super.getInfoLines();
        // Appends a line holding the current divisions value after the superclass lines.
        infoLines.add(stringTable[18] + this.divisions);
        infoLines.add(stringTable[13] + (this.inverted ? "" : ""));
        return infoLines;
    }

    @Override
    public void readLines(final List<String> list, final Locator2 locator) {
        final boolean b = MeasurementLabels.isDisabled();
        super.readLines(list, locator);
        this.inverted = true;
        final Iterator<String> iterator = list.iterator();
        // outside the disabled state the first element is read without checking
        boolean skipCheck = !b;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            // Each line is split on the separator in stringTable[20]; a value is taken only when
            // exactly two parts result, otherwise it stays empty.
            final String[] split = iterator.next().split(stringTable[20]);
            final String key = split[0];
            String s = "";
            if (split.length == 2) {
                s = split[1];
                if (!b) {
                    s = "";
                }
            }
            int n = -1;
            // Keys are matched by hash code and then confirmed with equals, so a different key
            // with the same hash code falls to n = -1 and is skipped.
            switch (key.hashCode()) {
                case -1852620283: {
                    if (!key.equals(stringTable[54])) {
                        break;
                    }
                    n = 1;
                    break;
                }
                case 520412328: {
                    if (!key.equals(stringTable[102])) {
                        break;
                    }
                    n = 0;
                    break;
                }
            }
            if (n == -1) {
                continue;
            }
            if (n == 1) {
                // The divisions key is parsed as an integer; a non-numeric value throws
                // NumberFormatException, which is not caught here.
                this.divisions = Integer.parseInt(s.trim());
                if (b) {
                    continue;
                }
            }
            if (s.trim().equals("")) {
                this.inverted = true;
                if (!b) {
                    this.inverted = false;
                }
            }
            else {
                this.inverted = false;
            }
            this.divisions = Integer.parseInt(s.trim());
        }
        // After all lines are read, refresh runs with no store, then updateGeometry and
        // rebuildFrame, so the corners, the derived geometry and the measured frame match the
        // values just read.
        this.refresh((StringListStore) null);
        this.updateGeometry();
        this.rebuildFrame();
    }

    @Override
    public int getTypeId() {
        return TYPE_CODE;
    }

    @Override
    public double distanceFrom(final double x, final double y, final double z) {
        // A fitted quad uses the superclass distance; otherwise distance is measured to the
        // interior plane, and positive infinity when no ready plane exists, so it sorts behind any
        // finite distance.
        if (this.isRefreshed) {
            return super.distanceFrom(x, y, z);
        }
        if (this.interior == null || !this.interior.isReady()) {
            return Double.POSITIVE_INFINITY;
        }
        return this.interior.distanceToSurface(x, y, z);
    }

    @Override
    public BoundingBox2 getBounds() {
        // Bounds come from the fitted points when fitted and not empty, otherwise from the
        // reference corners.
        if (this.isRefreshed && !CollectionUtil.isEmpty((Collection) this.points)) {
            return Planarity.boundsOf(this.points);
        }
        return Planarity.boundsOf(this.corners);
    }

    @Override
    public List<Point3dExt> toVectorList(final Point3dExt point) {
        final boolean b = MeasurementLabels.isEnabled();
        // A fitted quad uses the superclass list; otherwise each reference corner is returned as a
        // new double point.
        if (this.isRefreshed) {
            return super.toVectorList(point);
        }
        final ArrayList list = new ArrayList<Point3dExt>();
        final Iterator<Point3fExt> iterator = this.corners.iterator();
        boolean skipCheck = b;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            final Point3fExt point3fExt = iterator.next();
            list.add(new Point3dExt(point3fExt));
        }
        return list;
    }

    @Override
    public boolean intersects(final BoundingBox2 box) {
        // Before fitting, overlap is tested against the interior plane and is false when no ready
        // plane exists.
        if (this.isRefreshed) {
            return super.intersects(box);
        }
        return this.interior != null && this.interior.isReady() && this.interior.overlapsBox(box);
    }

    @Override
    public String getName() {
        // The first entry of names wins; otherwise the name cached by refresh, and an empty string
        // when neither exists.
        if (CollectionUtil.isEmpty((Collection) this.names)) {
            if (this.cachedName != null) {
                return this.cachedName;
            }
            return "";
        }
        else {
            return this.names.get(0);
        }
    }

    @Override
    public int getSubtype() {
        // Ten fields are tested in a fixed order, and the first result other than 1 is returned;
        // if every test gives 1 the result is 1, so results 0, 1, 1 return 0 at the first test.
        final int match = this.matchField(TitleParser.toLabel(stringTable[111]));
        if (match != 1) {
            return match;
        }
        final int match2 = this.matchField(TitleParser.toLabel(stringTable[33]));
        if (match2 != 1) {
            return match2;
        }
        final int match3 = this.matchField(TitleParser.toLabel(stringTable[14]));
        if (match3 != 1) {
            return match3;
        }
        final int match4 = this.matchField(TitleParser.toLabel(stringTable[44]));
        if (match4 != 1) {
            return match4;
        }
        final int match5 = this.matchField(TitleParser.toLabel(stringTable[15]));
        if (match5 != 1) {
            return match5;
        }
        final int match6 = this.matchField(TitleParser.toLabel(stringTable[23]));
        if (match6 != 1) {
            return match6;
        }
        final int match7 = this.matchField(TitleParser.toLabel(stringTable[65]));
        if (match7 != 1) {
            return match7;
        }
        final int match8 = this.matchField(TitleParser.toLabel(stringTable[98]));
        if (match8 != 1) {
            return match8;
        }
        final int match9 = this.matchField(TitleParser.toLabel(stringTable[103]));
        if (match9 != 1) {
            return match9;
        }
        final int match10 = this.matchField(TitleParser.toLabel(stringTable[72]));
        if (match10 != 1) {
            return match10;
        }
        return 1;
    }

    @Override
    @Dynamic
    public String getTypeLabel() {
        String s = this.getKind();
        int n = -1;
        // The switch on hash code is confirmed with equals; the two recognized kinds get their own
        // labels and all other kinds use the superclass label, so the kind must not be null.
        switch (s.hashCode()) {
            case 93087508: {
                if (!s.equals(stringTable[88])) {
                    break;
                }
                n = 2;
                break;
            }
            case 2507666: {
                if (!s.equals(stringTable[48])) {
                    break;
                }
                n = 1;
                break;
            }
        }
        switch (n) {
            case 2: {
                return stringTable[17];
            }
            case 1: {
                return stringTable[66];
            }
            default: {
                return super.getTypeLabel();
            }
        }
    }

    @Override
    @Dynamic
    public String getDescription() {
        String s = this.getKind();
        int n = -1;
        // Same kind matching as getTypeLabel, but unrecognized kinds get a third localized
        // description here instead of the superclass one.
        switch (s.hashCode()) {
            case 93087508: {
                if (!s.equals(stringTable[88])) {
                    break;
                }
                n = 2;
                break;
            }
            case 2507666: {
                if (!s.equals(stringTable[48])) {
                    break;
                }
                n = 1;
                break;
            }
        }
        switch (n) {
            case 2: {
                return LocalizedString.format(stringTable[37], new Object[0]);
            }
            case 1: {
                return LocalizedString.format(stringTable[38], new Object[0]);
            }
            default: {
                return LocalizedString.format(stringTable[104], new Object[0]);
            }
        }
    }

    @Override
    public ConfigMap addProperties(final String s, final ConfigMap fq) {
        final boolean suppressed = MeasurementLabels.isEnabled();
        final ConfigMap addProperties = super.addProperties(s, fq);
        // The texture settings object is read from the map built by the superclass under
        // stringTable[42] and changed in place, so the returned map carries the changes.
        final TextureSettings plane = (TextureSettings) addProperties.get((Object) stringTable[42]);
        // The kind in stringTable[48] gets the twin factors, spacing and limits, locked and not
        // mirrored, with antialiasing only when smoothing is enabled; it returns here unless
        // MeasurementLabels.isEnabled() is true.
        if (this.getKind().equals(stringTable[48])) {
            plane.setWidthFactor(Settings6.twinWidthFactor);
            plane.setHeightFactor(Settings6.twinHeightFactor);
            plane.setSpacingX(Settings6.twinSpacingX);
            plane.setSpacingY(Settings6.twinSpacingY);
            plane.locked = true;
            plane.mirrored = false;
            plane.searchMode = 2;
            plane.kind = FilterMode.STANDARD;
            plane.flag = true;
            plane.antialias = (this.isSmoothingEnabled() ? Settings6.twinAntialias : false);
            plane.edgeWidth = Settings6.twinEdgeWidth;
            plane.limit = Settings6.twinLimit;
            plane.maxIterations = Settings6.twinMaxIterations;
            if (!suppressed) {
                return addProperties;
            }
        }
        plane.setSpacingX(Settings6.defaultSpacingX);
        plane.setSpacingY(Settings6.defaultSpacingY);
        plane.setWidthFactor(Settings6.defaultWidthFactor);
        plane.setHeightFactor(Settings6.defaultHeightFactor);
        // Quads grouped under the name in stringTable[39] can enlarge the texture: when every item
        // is a PlanarQuad that is this quad or aligned with the basis, the group box of their
        // corners sets the factors.
        final String s2 = (String) this.getProperty(stringTable[39]);
        if (s2 != null) {
            final List itemsNamed = Settings6.itemsNamed(s2);
            if (itemsNamed != null) {
                boolean allMatch = true;
                final Projector basis = this.basis;
                final BoundingBox2 boundingBox2 = new BoundingBox2(basis);
                final Iterator iterator = itemsNamed.iterator();
                boolean skipCheck = suppressed;
                while (skipCheck || iterator.hasNext()) {
                    skipCheck = false;
                    final BaseOverlay item = (BaseOverlay) iterator.next();
                    if (!(item instanceof PlanarQuad)) {
                        allMatch = false;
                        if (!suppressed) {
                            break;
                        }
                    }
                    if (item == this || ((PlanarQuad) item).getContour().isAligned(basis, Settings6.angleTolerance, 0.05)) {
                        boundingBox2.add(((PlanarQuad) item).getCorners());
                        continue;
                    }
                    allMatch = false;
                    if (!suppressed) {
                        break;
                    }
                    boundingBox2.add(((PlanarQuad) item).getCorners());
                }
                if ((allMatch && boundingBox2.isValid()) || suppressed) {
                    // Factors are the box's full size over this quad's size, never below the
                    // defaults; a box of half sizes 1.5 and 0.5 with a 1.0 × 0.5 quad gives 3.0
                    // and 2.0.
                    final double n = 2.0 * boundingBox2.halfSizeX();
                    final double n2 = 2.0 * boundingBox2.halfSizeY();
                    plane.setWidthFactor(Math.max(n / width, Settings6.defaultWidthFactor));
                    plane.setHeightFactor(Math.max(n2 / height, Settings6.defaultHeightFactor));
                }
            }
        }
        // Default settings then fix offset 0, unlocked, mirrored, search mode 3, and the default
        // limits and antialiasing.
        plane.offset = 0.0;
        plane.locked = false;
        plane.mirrored = true;
        plane.searchMode = 3;
        plane.kind = FilterMode.STANDARD;
        plane.antialias = (this.isSmoothingEnabled() ? Settings6.defaultAntialias : false);
        plane.edgeWidth = Settings6.defaultEdgeWidth;
        plane.limit = Settings6.defaultLimit;
        plane.maxIterations = Settings6.defaultMaxIterations;
        return addProperties;
    }

    @Override
    public boolean fitCornersChecked() {
        final boolean suppressed = MeasurementLabels.isDisabled();
        // Returns false without change unless there are four reference corners and projection 0
        // exists; otherwise it fits like computeCorners and returns true.
        if (corners.size() != 4) {
            return false;
        }
        final Projector projection = this.getProjection(0);
        if (projection == null) {
            return false;
        }
        final double bu = this.getSizeU();
        final double bv = this.getSizeV();
        // Candidates come from projection 0 rather than a frame passed in by the caller, in the
        // same cyclic order used for matching.
        final List candidates = floatPoints(projection.rectangleCorners(0.0, 0.0, 0.0, this.getSizeU(), this.getSizeV()));
        int offset = 0;
        if (bu == bv) {
            // a square may match the corners at any of its four rotations
            double[] errors = new double[4];
            for (int shift = 0; shift < 4; ++shift) {
                errors[shift] = 0.0;
                for (int k = 0; k < 4; ++k) {
                    final double distance = VectorMath.distance((Point3fExt) candidates.get((k + shift) % 4), (Point2) corners.get(k));
                    errors[shift] += distance * distance;
                }
                errors[shift] /= 4.0;
            }
            double best = errors[0];
            for (int shift = 1; shift < 4; ++shift) {
                if (errors[shift] < best) {
                    offset = shift;
                    best = errors[shift];
                }
            }
        }
        // outside the disabled state the two-way match also runs for squares and replaces the result
        if (bu != bv || !suppressed) {
            final double[] pairErrors = new double[2];
            for (int pair = 0; pair < 2; ++pair) {
                pairErrors[pair] = 0.0;
                for (int k = 0; k < 4; ++k) {
                    final double distance = VectorMath.distance((Point3fExt) candidates.get((k + 2 * pair) % 4), (Point2) corners.get(k));
                    pairErrors[pair] += distance * distance;
                }
                pairErrors[pair] /= 4.0;
            }
            offset = 0;
            if (pairErrors[1] < pairErrors[0]) {
                offset = 2;
            }
        }
        points = new ArrayList<Point3fExt>();
        for (int index = 0; index < 4; ++index) {
            // Output point i takes candidate (i + offset) % 4, so offset 2 starts the fitted
            // points at the opposite corner.
            points.add((Point3fExt) candidates.get((index + offset) % 4));
        }
        divisions = 1;
        // isRefreshed is set before updateGeometry here, so the update already sees the quad as
        // fitted.
        isRefreshed = true;
        this.updateGeometry();
        phase = defaultPhase;
        this.notifyChanged(true);
        return true;
    }

    @Override
    public int hitTestVertex(final int x, final int y, final Context context, final Point3dExt point, final double tolerance) {
        // Both hit tests return -1 when there are no points; otherwise the nearest projected
        // vertex or edge within the tolerance is found.
        if (CollectionUtil.isEmpty((Collection) this.points)) {
            return -1;
        }
        return PointHitTest.nearestVertex(x, y, this.projectPoints(this.points), null, true, context, tolerance);
    }

    @Override
    public int hitTestEdge(final int x, final int y, final Context context, final Point3dExt point, final double tolerance) {
        if (CollectionUtil.isEmpty((Collection) this.points)) {
            return -1;
        }
        return PointHitTest.nearestEdge(x, y, this.projectPoints(this.points), null, context, tolerance);
    }

    @Override
    public ConfigMap getAttributeValuesMap() {
        final boolean suppressed = MeasurementLabels.isDisabled();
        final ConfigMap attributeValuesMap = super.getAttributeValuesMap();
        // Without points the superclass map is returned unchanged; otherwise copies of the points
        // are stored under stringTable[2], so changing that list leaves the quad alone.
        if (this.points == null) {
            return attributeValuesMap;
        }
        final ArrayList list = new ArrayList();
        int i = 0;
        boolean skipCheck = !suppressed;
        while (skipCheck || i < this.points.size()) {
            skipCheck = false;
            list.add(new Point3fExt(this.cornerAt(i)));
            ++i;
        }
        attributeValuesMap.put(stringTable[2], list);
        return attributeValuesMap;
    }

    @Override
    public void applyTransform(final ToolContext toolContext, final Matrix4dExt matrix) {
        final boolean b = MeasurementLabels.isEnabled();
        if (matrix == null || toolContext == null) {
            return;
        }
        // Start positions are read from the tool context under stringTable[85], and the method
        // returns without change when the matrix, the context or that list is missing.
        final List<Point3fExt> list = (List<Point3fExt>) toolContext.get(stringTable[85]);
        if (list == null) {
            return;
        }
        int i = 0;
        boolean skipCheck = b;
        while (skipCheck || i < this.points.size()) {
            skipCheck = false;
            // Each point is set to the matrix applied to a copy of its start position, so repeated
            // calls during one drag replace the result instead of adding transforms on top of each
            // other.
            final Point3fExt original = list.get(i);
            final Point3fExt point3fExt = new Point3fExt(original);
            matrix.transform(point3fExt);
            this.points.get(i).set(point3fExt);
            ++i;
        }
        // Derived values are cleared before the geometry update and caches after it, the reverse
        // of the order used in handleClick.
        this.resetDerived();
        this.updateGeometry();
        this.resetCache();
    }

    @Override
    public boolean hasPlane() {
        // The basis frame serves as this quad's plane, so a quad without a basis reports no plane.
        return this.basis != null;
    }

    @Override
    public Projector getPlane() {
        return this.basis;
    }

    @Override
    public void save(@NonNull final ExportSettings settings) {
        super.save(settings);
        try {
            // Two values follow the superclass data, divisions as an int and then the inverted
            // flag; a write failure is logged and not rethrown, so the output may end part way.
            settings.getOutput().writeInt(this.divisions);
            settings.getOutput().writeBoolean(this.inverted);
        }
        catch (Exception ex) {
            Log.Logs.error(Log.describe(ex));
        }
    }

    @Override
    public boolean load(final DataInputStream dataInputStream, final String s, final String s2) {
        super.load(dataInputStream, s, s2);
        final String fileName = (s != null) ? s : stringTable[30];
        fileName.trim().toLowerCase();
        try {
            // Fields are read in the same order save writes them; success rebuilds the corners,
            // geometry and measured frame and returns true, while any exception is logged at debug
            // level and returns false.
            this.divisions = dataInputStream.readInt();
            this.inverted = dataInputStream.readBoolean();
            this.refresh((StringListStore) null);
            this.updateGeometry();
            this.rebuildFrame();
            return true;
        }
        catch (Exception ex) {
            Log.Logs.debug(Log.describe(ex));
            return false;
        }
    }

    @Override
    public Map<PropertyKey, String> getAttributeNames() {
        // Display names for the centre, the three axis directions and the size entries are added
        // to the superclass names.
        final Map attributeNames = super.getAttributeNames();
        attributeNames.put(Alignment.CENTER_X, stringTable[59]);
        attributeNames.put(Alignment.CENTER_Y, stringTable[83]);
        attributeNames.put(Alignment.CENTER_Z, stringTable[73]);
        attributeNames.put(GeometryField.DIR_X_X, stringTable[43]);
        attributeNames.put(GeometryField.DIR_X_Y, stringTable[81]);
        attributeNames.put(GeometryField.DIR_X_Z, stringTable[89]);
        attributeNames.put(GeometryField.DIR_Y_X, stringTable[93]);
        attributeNames.put(GeometryField.DIR_Y_Y, stringTable[9]);
        attributeNames.put(GeometryField.DIR_Y_Z, stringTable[107]);
        attributeNames.put(GeometryField.DIR_Z_X, stringTable[114]);
        attributeNames.put(GeometryField.DIR_Z_Y, stringTable[69]);
        attributeNames.put(GeometryField.DIR_Z_Z, stringTable[41]);
        attributeNames.put(GeometryField.WIDTH, stringTable[86]);
        attributeNames.put(GeometryField.DEPTH, stringTable[109]);
        attributeNames.put(GeometryField.HEIGHT, stringTable[87]);
        return attributeNames;
    }

    @Override
    public Map<PropertyKey, String> getAttributeValues() {
        final Map attributeValues = super.getAttributeValues();
        // Entries come from projection 1 and are added only when it exists; centre and axes pass
        // through the transform's display conversion first.
        final Projector projectionAt = this.getProjection(1);
        if (projectionAt != null) {
            final Point3fExt center = projectionAt.center();
            final Point3dExt displayCenter = this.getTransform().toDisplay(center, true);
            final Normal xAxis = projectionAt.xAxis();
            final Normal yAxis = projectionAt.yAxis();
            final Normal zAxis = projectionAt.zAxis();
            final Vector3Ext displayX = this.getTransform().toDisplay(xAxis, true);
            final Vector3Ext displayY = this.getTransform().toDisplay(yAxis, true);
            final Vector3Ext displayZ = this.getTransform().toDisplay(zAxis, true);
            AttributeMaps.put(Alignment.CENTER_X, displayCenter.x, attributeValues);
            AttributeMaps.put(Alignment.CENTER_Y, displayCenter.y, attributeValues);
            AttributeMaps.put(Alignment.CENTER_Z, displayCenter.z, attributeValues);
            AttributeMaps.put(GeometryField.DIR_X_X, displayX.x, attributeValues);
            AttributeMaps.put(GeometryField.DIR_X_Y, displayX.y, attributeValues);
            AttributeMaps.put(GeometryField.DIR_X_Z, displayX.z, attributeValues);
            AttributeMaps.put(GeometryField.DIR_Y_X, displayY.x, attributeValues);
            AttributeMaps.put(GeometryField.DIR_Y_Y, displayY.y, attributeValues);
            AttributeMaps.put(GeometryField.DIR_Y_Z, displayY.z, attributeValues);
            AttributeMaps.put(GeometryField.DIR_Z_X, displayZ.x, attributeValues);
            AttributeMaps.put(GeometryField.DIR_Z_Y, displayZ.y, attributeValues);
            AttributeMaps.put(GeometryField.DIR_Z_Z, displayZ.z, attributeValues);
            AttributeMaps.put(GeometryField.WIDTH, this.width, attributeValues);
            AttributeMaps.put(GeometryField.HEIGHT, this.height, attributeValues);
            // Depth uses depthValue while width and height use the size fields directly.
            AttributeMaps.put(GeometryField.DEPTH, this.depthValue, attributeValues);
        }
        return attributeValues;
    }

    @Override
    public boolean updateFromImage() {
        final boolean b = MeasurementLabels.isEnabled();
        final String kind = this.getKind();
        // Only the two kinds in stringTable[36] and stringTable[112] can update from an image; a
        // missing size, projection, plane info or image also returns false.
        if (!stringTable[36].equals(kind) && !stringTable[112].equals(kind)) {
            return false;
        }
        if (!this.hasDimensions()) {
            return false;
        }
        if (projection == null) {
            return false;
        }
        final TextureInfo planeInfo = this.getPlaneInfo();
        if (planeInfo == null) {
            return false;
        }
        final Projector planeImage = this.getProjection(0);
        final BufferedImage image = this.getImage(0).getImage();
        if (image == null) {
            return false;
        }
        final int imageWidth = image.getWidth();
        // Pixel scale is the plane info's pixel size over the image width in pixels; a failed face
        // render returns false before anything changes.
        if (!createFaceImage(image, planeInfo.pixelSize / imageWidth, planeImage, projection, this.points, this.width, this.height, kind)) {
            return false;
        }
        // Measured points are refit only when they exist, attributes are present and the state
        // code is 1; the refit works on float copies that then replace defPoints.
        if (this.defPoints != null && attributes != null && this.getStateCode() == 1) {
            final Point3dExt center = projection.centerPoint();
            final Vector3Ext normal = projection.normal();
            final Vector3Ext imageNormal = planeImage.normal();
            final List list = new ArrayList();
            final Iterator<Point3dExt> iterator = this.defPoints.iterator();
            boolean skipCheck = b;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                final Point3dExt defPoint = iterator.next();
                list.add(new Point3fExt(defPoint));
            }
            TextureSettings.fitPoints(normal, center, imageNormal, list, edgeA, edgeB);
            this.defPoints.clear();
            final Iterator iterator2 = list.iterator();
            skipCheck = b;
            while (skipCheck || iterator2.hasNext()) {
                skipCheck = false;
                final Point3fExt point3fExt = (Point3fExt) iterator2.next();
                this.defPoints.add(new Point3dExt(point3fExt));
            }
            // Coordinates are rounded to three decimals by scaling with 1000, rounding and
            // dividing back.
            double n = 1000.0;
            String s2 = "";
            final Iterator<Point3dExt> iterator3 = this.defPoints.iterator();
            skipCheck = b;
            while (skipCheck || iterator3.hasNext()) {
                skipCheck = false;
                final Point3dExt defPoint = iterator3.next();
                final double n2 = Math.round(defPoint.x * n) / n;
                final double n3 = Math.round(defPoint.y * n) / n;
                final double n4 = Math.round(defPoint.z * n) / n;
                // Each point is written as "-x z y", the reverse of the parse in rebuildFrame:
                // (-1.23456, 3.0, 2.0) becomes "1.235 2.0 3.0", which parses back to (-1.235, 3.0,
                // 2.0).
                final String s3 = String.valueOf(-n2) + " " + n4 + " " + n3;
                if (s2.equals("")) {
                    s2 = s3;
                    if (!b) {
                        continue;
                    }
                }
                // Points are joined with single spaces, matching the single-space split used when
                // the string is read back.
                s2 = s2 + " " + s3;
            }
            this.attributes.put((Object) stringTable[106], (Object) s2);
            // The frame and edge lengths are rebuilt from the refit points before the final
            // geometry update.
            this.rebuildFrame();
        }
        this.resetDerived();
        this.updateGeometry();
        return true;
    }

    private static boolean createFaceImage(final BufferedImage image, final double pixelScale, final Projector iw, final Projector iw2, final List<Point3fExt> list, final double n2, final double n3, final String s) {
        // Returns false when either frame, the point list or the image is missing, before any
        // bound is computed.
        if (iw2 == null || iw == null || list == null) {
            return false;
        }
        if (image == null) {
            return false;
        }
        Point22 point22 = null;
        Point22 point23 = null;
        // The kind in stringTable[48] uses two bounds: half size plus margin plus overlap, and
        // half size plus margin; other kinds pass only the second bound as null.
        if (stringTable[48].equals(s)) {
            point22 = new Point22(0.5 * n2 + Settings6.twinMargin + Settings6.twinOverlap, 0.5 * n3 + Settings6.twinMargin + Settings6.twinOverlap);
            point23 = new Point22(0.5 * n2 + Settings6.twinMargin, 0.5 * n3 + Settings6.twinMargin);
        }
        else {
            // Other kinds shrink by the edge margin and are rejected when a side is under twice
            // the margin; width 1.0 with margin 0.1 gives half-width 0.4, while width 0.15 is
            // rejected.
            if (n2 < 2.0 * Settings6.edgeMargin) {
                return false;
            }
            if (n3 < 2.0 * Settings6.edgeMargin) {
                return false;
            }
            point22 = new Point22(0.5 * n2 - Settings6.edgeMargin, 0.5 * n3 - Settings6.edgeMargin);
        }
        return TextureSettings.renderTexture(image, pixelScale, iw, Settings6.textureQuality, iw2, list, n2, n3, point22, point23);
    }

    @Deprecated
    @Override
    public String getDisplayKind() {
        String s = this.getKind();
        // The kind in stringTable[48] shows as stringTable[40] when a partner overlay is found.
        if (stringTable[48].equals(s) && Settings6.findOther(this) != null) {
            s = stringTable[40];
        }
        return s;
    }

    @Override
    public String getSizeLabel() {
        final boolean b = MeasurementLabels.isEnabled();
        final String s = getDisplayKind();
        int n = -1;
        switch (s.hashCode()) {
            case 933019634: {
                if (!s.equals(stringTable[94])) {
                    break;
                }
                n = 1;
                break;
            }
            case 93087508: {
                if (!s.equals(stringTable[88])) {
                    break;
                }
                n = 2;
                break;
            }
            case 2507666: {
                if (!s.equals(stringTable[48])) {
                    break;
                }
                n = 0;
                break;
            }
        }
        switch (n) {
            case 2: {
                String str = "";
                // For a square of kind stringTable[88] the label is only the side in thousandths;
                // otherwise a prefix plus the smaller side, truncated by the int cast, so 0.5 ×
                // 0.3 gives 300.
                if (this.width == this.height) {
                    final int larger = (int) Math.max(this.width * 1000.0, this.height * 1000.0);
                    str = String.valueOf(str) + larger;
                    if (!b) {
                        return str;
                    }
                }
                final int smaller = (int) Math.min(this.width * 1000.0, this.height * 1000.0);
                return String.valueOf(stringTable[75]) + smaller;
            }
            case 1: {
                return stringTable[84];
            }
            case 0: {
                return stringTable[24];
            }
            default: {
                return "";
            }
        }
    }

    @Override
    public String getOrientation() {
        final Vector3Ext normal = this.getNormal();
        if (normal == null) {
            return "";
        }
        // A normal whose y exceeds 0.9999 in either direction, within about 0.81° of vertical,
        // gets one of two labels; every other tilt gets the third, and a missing normal gives an
        // empty string.
        if (normal.y > 0.9999) {
            return stringTable[74];
        }
        if (normal.y < -0.9999) {
            return stringTable[4];
        }
        return stringTable[45];
    }

    @Override
    public Stream<PropertyKey> propertyKeys() {
        // Adds every GeometryField value to the superclass keys.
        return Stream.concat(super.propertyKeys(), Stream.of(GeometryField.values()));
    }

    @Override
    public Object getPropertyValue(final PropertyKey key) {
        // Keys that are not GeometryField values go to the superclass; every GeometryField key,
        // mapped or not, logs an error and yields null.
        final GeometryField fieldByKey = key.as(GeometryField.class);
        if (fieldByKey == null) {
            return super.getPropertyValue(key);
        }
        switch (getEnumMap()[fieldByKey.ordinal()]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                Log.Logs.error(stringTable[113] + this.getClass().getSimpleName() + stringTable[11] + key);
                return null;
            }
            default: {
                Log.Logs.error(stringTable[113] + this.getClass().getSimpleName() + stringTable[11] + key);
                return null;
            }
        }
    }

    @Override
    public boolean setProperty(final PropertyKey key, final Object value, final boolean b) {
        // Same routing as getPropertyValue: non-geometry keys go to the superclass, and every
        // GeometryField key logs an error and returns false without changing anything.
        final GeometryField fieldByKey = key.as(GeometryField.class);
        if (fieldByKey == null) {
            return super.setProperty(key, value, b);
        }
        switch (getEnumMap()[fieldByKey.ordinal()]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                Log.Logs.error(stringTable[115] + this.getClass().getSimpleName() + stringTable[82] + key);
                return false;
            }
            default: {
                Log.Logs.error(stringTable[115] + this.getClass().getSimpleName() + stringTable[82] + key);
                return false;
            }
        }
    }

    @Override
    public List<Pair<String, String>> getInfoPairs(final String s) {
        final ArrayList list = new ArrayList();
        // Pairs begin with the first label, two named values with empty text when missing, and the
        // primary and secondary labels.
        list.add(new Pair<String, String>(stringTable[77], this.getFirstLabel()));
        final boolean suppressed = MeasurementLabels.isDisabled();
        final ArrayList<String> list2 = new ArrayList<String>();
        list2.add(stringTable[60]);
        list2.add(stringTable[110]);
        for (final String s2 : list2) {
            final String value = this.valueOf(s2);
            list.add(new Pair<String, String>(s2, (value != null) ? value : ""));
        }
        list.add(new Pair<String, String>(stringTable[95], this.getPrimaryLabel()));
        list.add(new Pair<String, String>(stringTable[5], this.getSecondaryLabel()));
        String str = "";
        String s3 = this.getKind();
        int n = -1;
        switch (s3.hashCode()) {
            case 2507666: {
                if (!s3.equals(stringTable[48])) {
                    break;
                }
                n = 0;
                break;
            }
            case 93087508: {
                if (!s3.equals(stringTable[88])) {
                    break;
                }
                n = 1;
                break;
            }
        }
        if (n == 1) {
            // The size text joins dimensions in thousandths with no separator: width 0.5, height
            // 0.3 and depth 0.1 give "500300100" for kind stringTable[48]; kind stringTable[88]
            // gives "500300" only when labels are disabled, else the same three-part form.
            str = (int) (1000.0 * this.width) + "" + (int) (1000.0 * this.height);
        }
        if (n == 0 || (n == 1 && !suppressed)) {
            str = (int) (1000.0 * this.width) + "" + (int) (1000.0 * this.height) + "" + (int) (1000.0 * this.depth);
        }
        list.add(new Pair<String, String>(stringTable[58], str));
        list.add(new Pair<String, String>(stringTable[67], this.formatValue(stringTable[91])));
        s3 = this.getKind();
        n = -1;
        switch (s3.hashCode()) {
            case 2507666: {
                if (!s3.equals(stringTable[48])) {
                    break;
                }
                n = 0;
                break;
            }
            case 93087508: {
                if (!s3.equals(stringTable[88])) {
                    break;
                }
                n = 1;
                break;
            }
        }
        // Kinds other than the two recognized ones stop after the size and one formatted value.
        if (n == -1) {
            return list;
        }
        // Kind stringTable[88] adds nine formatted pairs and stops there when labels are disabled.
        if (n == 1) {
            list.add(new Pair<String, String>(stringTable[80], this.formatValue(stringTable[6])));
            list.add(new Pair<String, String>(stringTable[1], this.formatValue(stringTable[34])));
            list.add(new Pair<String, String>(stringTable[55], this.formatValue(stringTable[46])));
            list.add(new Pair<String, String>(stringTable[21], this.formatValue(stringTable[78])));
            list.add(new Pair<String, String>(stringTable[7], this.formatValue(stringTable[22])));
            list.add(new Pair<String, String>(stringTable[53], this.formatValue(stringTable[68])));
            list.add(new Pair<String, String>(stringTable[49], this.formatValue(stringTable[116])));
            list.add(new Pair<String, String>(stringTable[96], this.formatValue(stringTable[19])));
            list.add(new Pair<String, String>(stringTable[26], this.formatValue(stringTable[16])));
            if (suppressed) {
                return list;
            }
        }
        // Kind stringTable[48], and kind stringTable[88] when labels are not disabled, add these
        // thirteen further pairs.
        list.add(new Pair<String, String>(stringTable[25], this.formatValue(stringTable[56])));
        list.add(new Pair<String, String>(stringTable[71], this.formatValue(stringTable[117])));
        list.add(new Pair<String, String>(stringTable[70], this.formatValue(stringTable[29])));
        list.add(new Pair<String, String>(stringTable[51], this.formatValue(stringTable[99])));
        list.add(new Pair<String, String>(stringTable[8], this.formatValue(stringTable[63])));
        list.add(new Pair<String, String>(stringTable[64], this.formatValue(stringTable[92])));
        list.add(new Pair<String, String>(stringTable[61], this.formatValue(stringTable[12])));
        list.add(new Pair<String, String>(stringTable[50], this.formatValue(stringTable[105])));
        list.add(new Pair<String, String>(stringTable[28], this.formatValue(stringTable[79])));
        list.add(new Pair<String, String>(stringTable[47], this.formatValue(stringTable[62])));
        list.add(new Pair<String, String>(stringTable[35], this.formatValue(stringTable[10])));
        list.add(new Pair<String, String>(stringTable[97], this.formatValue(stringTable[101])));
        list.add(new Pair<String, String>(stringTable[57], this.formatValue(stringTable[27])));
        return list;
    }

    /**
     * Maps each GeometryField ordinal to a case number from 1 to 12; ordinals not listed stay 0
     * and fall to the default branch of the switches.
     */
    static int[] getEnumMap() {
        final int[] enumOrdinalMap = PlanarQuad.enumOrdinalMap;
        if (enumOrdinalMap != null) {
            return enumOrdinalMap;
        }
        final int[] enumOrdinalMap2 = new int[GeometryField.values().length];
        enumOrdinalMap2[GeometryField.HEIGHT.ordinal()] = 12;
        enumOrdinalMap2[GeometryField.DIR_X_X.ordinal()] = 1;
        enumOrdinalMap2[GeometryField.DIR_X_Y.ordinal()] = 2;
        enumOrdinalMap2[GeometryField.DIR_X_Z.ordinal()] = 3;
        enumOrdinalMap2[GeometryField.DIR_Y_X.ordinal()] = 4;
        enumOrdinalMap2[GeometryField.DIR_Y_Y.ordinal()] = 5;
        enumOrdinalMap2[GeometryField.DIR_Y_Z.ordinal()] = 6;
        enumOrdinalMap2[GeometryField.DIR_Z_X.ordinal()] = 7;
        enumOrdinalMap2[GeometryField.DIR_Z_Y.ordinal()] = 8;
        enumOrdinalMap2[GeometryField.DIR_Z_Z.ordinal()] = 9;
        enumOrdinalMap2[GeometryField.WIDTH.ordinal()] = 10;
        enumOrdinalMap2[GeometryField.DEPTH.ordinal()] = 11;
        // The finished array is published in one volatile write, so readers never see a partly
        // filled map.
        return PlanarQuad.enumOrdinalMap = enumOrdinalMap2;
    }

    // Decodes the string table: two blocks of length-prefixed segments, each char xor-ed with a mask and a 7-step key.
    static {
        final String[] table = new String[118];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0012';
        int position = -1;
        int mask = 16;
        boolean lastBlock = false;
        while (true) {
            ++position;
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0: {
                        key = 54;
                        break;
                    }
                    case 1: {
                        key = 65;
                        break;
                    }
                    case 2: {
                        key = 60;
                        break;
                    }
                    case 3: {
                        key = 35;
                        break;
                    }
                    case 4: {
                        key = 55;
                        break;
                    }
                    case 5: {
                        key = 80;
                        break;
                    }
                    default: {
                        key = 72;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                ++index;
            } while (index < chars.length);
            // Each decoded segment fills the next table slot, interned so equal entries share one
            // instance.
            table[count++] = new String(chars).intern();
            // The char after each segment holds the next segment's length; when a block runs out,
            // the first time switches to the second block with a new mask and length, and the
            // second time ends the loop.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\f';
            position = -1;
            mask = 24;
            lastBlock = true;
        }
        // The table is assigned only after both blocks are decoded, so every index used by the
        // class is filled before first use.
        stringTable = table;
    }
}
