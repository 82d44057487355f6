/*
 * Represents a scene item shaped as a rectangular box or a cylinder, chosen by comparing its shape
 * attribute with RECT_TYPE, and fits a flat outline to it from picked points and a layer image.
 * load builds the display mesh and base outline from the configured width, height and depth in the
 * bounds frame. resetFromSource seeds pathPoints, computeGeometry turns them into fitBounds,
 * lengthU, lengthV and boundaryPoints, and alignToSurface moves them onto a line fitted from the
 * image. Dragging, transforms, drawing, distance and export all read the shared pathPoints, fitted
 * and fitBounds state. isReversed decides which item of a pair found through
 * ChartConfig.findOtherItem supplies origins and text.
 */
package unnamed;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import annotations.Bindable;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class PanelShape extends ContourData {

    /**
     * Filled once by the static block below; every key, tag and label in the class is read from it
     * by index, so indices must stay in step with the table's order.
     */
    private static final String[] STRINGS;

    static {
        // Decodes the string table from two blocks of length-prefixed chunks.
        String[] table = new String[144];
        // Next free slot in the table; each decoded chunk takes one slot.
        int count = 0;
        String data = "";
        // Length of the first chunk; each later chunk's length is read from the character just
        // after the previous chunk.
        int chunkLength = '\n';
        // Combined with a position mask for every character; the second block uses its own key.
        int key = 99;
        boolean lastBlock = false;
        // Starts at -1 because the loop increments before reading, so a chunk starts one past the
        // length character that precedes it.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask repeats with period 7 over the character's position within its chunk.
                switch (j % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                // XOR with key XOR mask; applying the same XOR twice restores a character, so one
                // mask sequence both encodes and decodes.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interned so equal entries share one canonical String instance.
            table[count++] = new String(chars).intern();
            // pos now points at the character holding the next chunk's length.
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first block runs out, the second is loaded with its own first length and
            // key; the loop ends only after the second block is used up.
            if (lastBlock) {
                break;
            }
            data = "";
            chunkLength = '\u0012';
            key = 47;
            pos = -1;
            lastBlock = true;
        }
        STRINGS = table;
    }

    /**
     * Outline of the configured shape in the bounds frame, replaced on each load: a
     * width-by-height ring for rectangles or 32 circle points otherwise.
     */
    private List<Point3fExt> basePoints = new ArrayList<>();
    /**
     * Outline of the fitted shape; computeGeometry sets it to null first and refills it only on a
     * successful fit, so readers must handle null.
     */
    private List<Point3fExt> boundaryPoints = new ArrayList<>();
    /**
     * Surface used by distanceTo when no fitted surface is set: a Triangle through the first three
     * ring points for rectangles, a RasterZone over the circle points otherwise.
     */
    private ZoneSurface surface;
    /**
     * Fitted extents: for rectangles the lengths of the first two edges, for circles the diameter
     * in both; read through lengthWidth and lengthHeight only while fitted.
     */
    private double lengthU;
    private double lengthV;
    /** The points the panel was fitted to, in world units; null before a fit. */
    private List<Point3fExt> pathPoints;
    /** The frame of the fitted panel; null before a fit. */
    private Material2 fitBounds;
    /** Whether the panel's shape comes from the fitted points rather than from its configured size. */
    private boolean fitted;
    /** The configured size of the panel: width and height across its face, depth behind it. */
    private double width;
    private double height;
    private double depth;
    /** The surface fitted to the points; null until one is fitted. */
    private ZoneSurface fittedSurface;

    /** The text value of the panel's attribute, "" when it has none. */
    private String stringValue(String key) {
        String value = getAttribute(key);
        return value != null ? value : "";
    }

    @Override
    public List<Point3fExt> getBasePoints() {
        // The list itself is returned, so callers share it with this item.
        return basePoints;
    }

    public List<Point3fExt> getBoundaryPoints() {
        return boundaryPoints;
    }

    /** Type identifier; see {@link #getTypeId()}. */
    public static final int TYPE_ID = 3504;

    /** Scale factor applied to the larger of the two panel lengths. */
    private static final float RATIO = 0.15f;

    /** Number of points used for circular outlines. */
    public static final int SEGMENTS = 32;

    private static final String TAG = STRINGS[14];

    /** Rectangle subtype value used when shape is a rectangular prism. */
    public static final String RECT_TYPE = STRINGS[52];
    /** Circle subtype value used when shape is a cylinder. */
    public static final String CIRCLE_TYPE = STRINGS[128];
    /**
     * Display mesh built by load; drawing, bounds, distance and intersection all skip it while it
     * is null.
     */
    private Item5 mesh = null;
    /**
     * Name read from the properties on load; getName falls back to it when no names are set.
     */
    private String label = null;

    public PanelShape() {
    }

    public PanelShape(AppContext2 ctx, Material3 cd) {
        super(ctx, cd);
    }

    @Override
    public void init(AppContext2 ctx, Material3 cd) {
        super.init(ctx, cd);
    }

    @Override
    public void load(MultiValueStore props) {
        // When no properties are present the method returns before the mesh is reset, so the
        // previous mesh and outlines stay.
        super.load(props);
        if (properties == null) {
            return;
        }
        mesh = null;
        // Point count for the circular outline, equal to SEGMENTS.
        int faces = 32;
        // The cylinder's two ends on the frame's local z axis, from -depth up to the face at 0, so
        // it extends behind the face; depth 0.2 gives ends at local z -0.2 and 0.
        Point3dExt wA = bounds.pointAt(0, 0, -depth);
        Point3dExt wB = bounds.pointAt(0, 0, 0);
        String shapeType = stringValue(STRINGS[57]);
        // Exact comparison: any other value, including a missing attribute read as "", builds the
        // cylinder.
        if (shapeType.equals(RECT_TYPE)) {
            Camera box = new Camera(bounds, getMaterial());
            // Box centred on the local origin across the face and running back to -depth; width 2,
            // height 1, depth 0.5 gives x -1..1, y -0.5..0.5, z -0.5..0.
            box.setExtent(-width / 2, -height / 2, -depth, width / 2, height / 2, 0);
            // Only the four middle entries of the six face flags are set; entries 0 and 5 stay
            // false.
            boolean[] faceFlags = new boolean[6];
            faceFlags[1] = true;
            faceFlags[2] = true;
            faceFlags[3] = true;
            faceFlags[4] = true;
            box.setFaceFlags(faceFlags);
            box.setClosed(true);
            mesh = box;
            basePoints = bounds.sampleRing(0.0, 0.0, 0.0, width, height);
            // The triangle needs the ring to have at least three points.
            surface = new Triangle(new Point3dExt(basePoints.get(0)), new Point3dExt(basePoints.get(1)), new Point3dExt(basePoints.get(2)));
        } else {
            Beam cylinder = new Beam(null, getMaterial());
            // Radius is half the width, so width is the diameter.
            cylinder.setEnds(wA, wB, 0.5 * width);
            // A fresh boolean array, so both cap flags are false.
            cylinder.setCapFlags(new boolean[2]);
            cylinder.rebuild();
            cylinder.setClosed(true);
            mesh = cylinder;
            // Arrays.asList gives a fixed-size list; nothing here adds to or removes from it.
            basePoints = Arrays.asList(GeometryBuilder.samplePoints(bounds, 0.5 * width, faces));
            surface = new RasterZone(basePoints, false);
        }
        if (mesh != null) {
            mesh.setLabel(STRINGS[26]);
            mesh.setColor(Color.YELLOW, false, false);
            mesh.setFillStyle(STRINGS[66], false);
        }
        // The cast assumes the stored value is a String; the name is set from it only when the
        // item has none, so an existing name wins.
        String labelStr = (String) properties.get(STRINGS[140]);
        if (getName() == null || getName().isEmpty()) {
            setName(labelStr, false);
        }
        label = labelStr;
    }

    /**
     * Get the property map for export.
     *
     * @return PropertyMap of element property values
     */
    public PropertyMap writeProperties() {
        PropertyMap cm = new PropertyMap();
        addMeshProperties(cm, -1, getDisplayTypeName(), bounds, width, height, fitBounds, getMaterial());
        ContourData nb = ChartConfig.findOtherItem(this);
        Material2 cb = nb != null ? nb.layerBounds(1) : null;
        // Spans are written only when both the pair's layer-1 frame and this item's fitted frame
        // exist.
        if (cb != null && fitBounds != null) {
            Point3dExt pd1;
            Point3dExt pd2;
            Material2 cdFrame;
            // Reversed items measure from their own fitted origin to the pair's origin in their
            // own bounds; otherwise from the pair's origin to this fitted origin in the pair's
            // bounds.
            if (isReversed()) {
                pd1 = fitBounds.getOrigin();
                pd2 = cb.getOrigin();
                cdFrame = bounds;
            } else {
                pd1 = cb.getOrigin();
                pd2 = fitBounds.getOrigin();
                cdFrame = nb.bounds;
            }
            Vector3dExt vect = Geometry2.vectorBetween(pd1, pd2);
            vect = cdFrame.mapVector(vect.x, vect.y, vect.z);
            // Only the absolute in-plane components are kept; a mapped vector (0.3, -0.4, 1) gives
            // spans 0.3 and 0.4.
            double spanX = Math.abs(vect.x);
            double spanY = Math.abs(vect.y);
            // Plain keys: no indices (-1) and every flag false.
            cm.put(RouteName.buildKey(STRINGS[89], -1, -1, false, false, false, false, false),
                    spanX);
            cm.put(RouteName.buildKey(STRINGS[107], -1, -1, false, false, false, false, false),
                    spanY);
        }
        return cm;
    }

    /**
     * Gets a value derived from the offset to the paired item along its local
     * z axis, capped at a configured maximum.
     *
     * @return the capped value, or zero if bounds or the paired item are missing
     */
    public double getMaxStress() {
        // Example: a mapped z component of -2 with minWeight 0.5 and maxWeight 0.8 gives min(1.0,
        // 0.8) = 0.8. Only z is used here, while writeProperties uses x and y of the same vector.
        if (fitBounds == null || bounds == null) {
            return 0;
        }
        ContourData nbr = ChartConfig.findOtherItem(this);
        if (nbr == null) {
            return 0;
        }
        Material2 nbrBounds = nbr != null ? nbr.layerBounds(1) : null;
        if (nbrBounds == null) {
            return 0;
        }
        Point3dExt pt1;
        Point3dExt pt2;
        Material2 cdFrame;
        if (isReversed()) {
            pt1 = fitBounds.getOrigin();
            pt2 = nbrBounds.getOrigin();
            cdFrame = bounds;
        } else {
            pt1 = nbrBounds.getOrigin();
            pt2 = fitBounds.getOrigin();
            cdFrame = nbr.bounds;
        }
        Vector3dExt vect = Geometry2.vectorBetween(pt1, pt2);
        Vector3dExt transformedVect = cdFrame.mapVector(vect.x, vect.y, vect.z);
        double length = Math.abs(transformedVect.z);
        return Math.min(ChartConfig.minWeight * length, ChartConfig.maxWeight);
    }

    @Override
    public boolean canManipulate(Manipulator dl, RenderContext dc) {
        // Manipulation is refused only while locked.
        if (isLocked()) {
            return false;
        }
        return true;
    }

    public boolean testHit(Manipulator dl, RenderContext dc,
            HitInfo hd, int repId, int flags, Point3dExt origin, boolean force,
            EditMode editMode) {
        // The frame comes from the aligner when it has a source, else fitBounds, which is null
        // before a fit; the drag helpers then return false and nothing moves.
        boolean hit = false;
        BoneAligner conv = new BoneAligner(dc);
        int dx = conv.width;
        Material2 frame = conv.hasSource() ? conv.computeOrientation(this) : fitBounds;
        // Start and end of the drag ray, built from the handle pair and the hit's screen position.
        ProjectionCorners pj = new ProjectionCorners(dc, new Point22(repId, flags), new Point22(hd.screenX, hd.screenY), getMaterial());
        Point3dExt end = pj.getEndPoint();
        Point3dExt start = pj.getStartPoint();
        // With aligner width 2 only rectangles respond, moving points unconstrained; otherwise
        // rectangles move points, constrained while the manipulator hint is active, and circles
        // move the whole frame.
        switch (dx) {
            case 2:
                if (stringValue(STRINGS[57]).equals(RECT_TYPE)) {
                    hit = isApproxEqualHit(dl, frame, end, start, false);
                }
                break;
            default:
                if (stringValue(STRINGS[57]).equals(RECT_TYPE)) {
                    hit = isApproxEqualHit(dl, frame, end, start, dl.hint != null && dl.hint.active);
                } else {
                    hit = isApproxHit(dl, frame, end, start);
                }
                break;
        }
        // A move changes pathPoints or bounds, so geometry is recomputed to bring fitBounds,
        // lengths and outline in line with them.
        if (hit) {
            invalidate();
            invalidate();
            computeGeometry();
        }
        return hit;

    }

    /**
     * Gets the handle elements for this object.
     *
     * @param dc the rendering context
     * @return array of handle elements
     */
    public TransformMode[] getControls(RenderContext dc) {
        // Returns the shared array of every mode; every handle kind is offered.
        return Tool.ALL_MODES;
    }

    @Override
    public void computeGeometry() {
        super.computeGeometry();
        // Both are cleared before any check, so an early return for a wrong point count leaves no
        // fitted frame or outline even though fitted stays set.
        fitBounds = null;
        boundaryPoints = null;
        // Nothing is fitted until resetFromSource or an edit has set pathPoints and fitted.
        if (pathPoints != null && fitted) {
            // The path's plane normal; both axes below are projected into the plane it defines and
            // normalized.
            Vector3dExt ni = PolygonUtil2.computeNormal(pathPoints);
            Point3fExt wp = null;
            Vector3dExt axisA = null;
            Vector3dExt axisB = null;
            if (stringValue(STRINGS[57]).equals(RECT_TYPE)) {
                // Exactly four ordered points are needed; edges 0-1 and 1-2 give the sizes. Points
                // (0,0,0), (2,0,0), (2,1,0), (0,1,0) give lengthU 2, lengthV 1 and centre (1, 0.5,
                // 0), the midpoint of diagonal 0-2.
                if (pathPoints.size() != 4) {
                    return;
                }
                lengthU = Geometry2.separation(pathPoints.get(0), pathPoints.get(1));
                lengthV = Geometry2.separation(pathPoints.get(1), pathPoints.get(2));
                //assign midpoint as base origin.
                wp = Geometry2.midpoint(pathPoints.get(0), pathPoints.get(2));
                Vector3fExt av1 = Geometry2.normalDirection(pathPoints.get(0), pathPoints.get(1));
                Vector3fExt av2 = Geometry2.normalDirection(pathPoints.get(1), pathPoints.get(2));
                //project axis vectors onto normal plane.
                axisA = new Vector3dExt(Geometry2.projectAlong(av1, ni, false));
                axisA.normalize();
                axisB = new Vector3dExt(Geometry2.projectAlong(av2, ni, false));
                axisB.normalize();
            } else {
                // At least three points are needed; the centre is the circumcentre of the first
                // three, any further points are ignored, and both lengths are the diameter, so
                // points at radius 0.5 give 1.0.
                if (pathPoints.size() <= 2) {
                    return;
                }
                wp = new Point3fExt(CircleMath.circumcenter(pathPoints.get(0), pathPoints.get(1), pathPoints.get(2)));
                double rd = Geometry2.separation(wp, pathPoints.get(0));
                lengthU = 2 * rd;
                lengthV = 2 * rd;
                // A circle has no edges to give axes, so it takes the configured frame's axes
                // projected into the fitted plane.
                axisA = new Vector3dExt(Geometry2.projectAlong(bounds.axisA(), ni, false));
                axisA.normalize();
                axisB = new Vector3dExt(Geometry2.projectAlong(bounds.axisB(), ni, false));
                axisB.normalize();
            }
            fitBounds = new Material2();
            fitBounds.setOrigin((Tuple3f) wp);
            fitBounds.setAxes(axisA, axisB, false, false);
            // The rectangle outline is the pathPoints list itself, so in-place point moves shift
            // it too; the circle outline takes 32 points at lengthWidth() / 2, which equals the
            // circumradius because fitted is set here.
            if (stringValue(STRINGS[57]).equals(RECT_TYPE)) {
                boundaryPoints = pathPoints;
            } else {
                boundaryPoints = Arrays.asList(GeometryBuilder.samplePoints(fitBounds, this.lengthWidth() / 2, 32));
            }

            // Scale is 0.15 times the larger length; lengths 2 and 1 give 0.3.
            setScale(RATIO * (float) Math.max(lengthU, lengthV));
            // Rebuilds the names list that getName reads.
            refreshFlags();
        }
    }

    public Item5 getMesh() {
        return mesh;
    }

    @Override
    public void buildScene(BranchGroup objRoot, RenderContext dc, RenderState ar) {
        // With an aligner source only the fitted outline over the base outline is drawn, with no
        // mesh or axes; the fitted outline may be null here.
        int flags = getSelectionState(true);
        String labelStr = labelFor(dc.getView());
        BoneAligner conv = new BoneAligner(dc);
        if (conv.hasSource()) {
            List<Point3fExt> out = getBoundaryPoints();
            addFaces(objRoot, out, getBasePoints(), null, dc, Workspace.showMeshes, false, false, true, isHighlighted(), "", true, getSelectionState(), getOpacity(), flags, getColor(), -1);
            addDecorations(objRoot, dc);
            return;
        }
        // Selection state 1 and 0 each have their own tag; any other state takes the third.
        String tag = flags == 1 ? STRINGS[96]
                : flags == 0 ? STRINGS[30]
                : STRINGS[32];
        Color3f2 crv = RenderContext.lookupColor(ColorRole.UNSELECTED, tag, null, dc);
        // Falls back to the item's own colour when the lookup finds nothing for the tag.
        Color cr = crv != null ? AppearanceStyles.presetColorOf(crv) : getColor();
        // Mesh, base outline and axes are drawn only while meshes are shown globally; the axes are
        // 0.3 times the smaller length, so an unfitted 2 by 1 panel gets axes 0.3 long.
        if (Workspace.showMeshes && mesh != null) {
            BranchGroup flowNode = mesh.createNode(dc, this).branchGroup;
            if (flowNode != null) {
                objRoot.addChild(flowNode);
            }
            LineDrawer.drawPolyline(objRoot, getBasePoints(), cr,
                    STRINGS[81], true, false, 0f, false, dc, isHighlighted(), getOpacity(), labelStr);
            double r;
            r = 0.3d * Math.min(lengthWidth(), lengthHeight());
            writeRing(objRoot, dc, bounds, r, 1,
                    STRINGS[100], getColor(), isHighlighted(), getOpacity(), labelStr);
        }
        // The fitted outline is drawn only once it has at least three points.
        if (fitted && getBoundaryPoints() != null && getBoundaryPoints().size() >= 3) {
            LineDrawer.drawPolyline(objRoot, getBoundaryPoints(), cr,
                    tag, true, false, 0f, false, dc, isHighlighted(), getOpacity(), labelStr);
        }
        addDecorations(objRoot, dc);
    }

    @Override
    public void paintOverlay(RenderContext dc, Graphics2D g2d) {
        Color fillColor = RenderContext.vertexColorFor(ColorRole.SELECTED_VERTEX, "", getColor(), null, dc);
        // Path points are projected for the overlay; with fewer than two, or no bounds, only
        // labels are drawn.
        List<Point3dExt> list = AbstractPolygon.project(pathPoints, null);
        if (CollectionUtil.isEmpty(list) || bounds == null || list.size() <= 1) {
            paintLabels(dc, g2d);
            return;
        }
        BoneAligner br = new BoneAligner(dc);
        // Handles are drawn only in aligner mode or while highlighted; the picked point is drawn
        // at size 12 with a fifth-opacity composite, every other one at 6 with half opacity.
        if (br.hasSource() || isHighlighted()) {
            for (int i = 0; i < list.size(); i++) {
                Point3dExt pt = list.get(i);
                int rad = i != getPickIndex() ? 6 : 12;
                Composite c = i != getPickIndex() ? AppearanceStyles.halfOpacityComposite : AppearanceStyles.fifthOpacityComposite;
                Painter.drawPoint(pt.x, pt.y, pt.z, rad, dc, g2d, getColor(),
                        fillColor, true, true, c);
            }
        }
        paintLabels(dc, g2d);
    }

    /**
     * Get the names of fields exported from this element.
     *
     * @return list of field names
     */
    @Override
    public List<String> toLines() {
        return super.toLines();
    }

    @Override
    public void parseLines(List<String> fieldNames, Context2 db) {
        super.parseLines(fieldNames, db);
        // Order matters: load rebuilds the mesh and base outline first, then geometry is fitted
        // from pathPoints before the refresh.
        load((MultiValueStore) null);
        computeGeometry();
        rebuildAndRefresh();
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public double distanceTo(double wx, double wy, double wz) {
        // Starts at infinity, so with no surface, no frame distance and no mesh the result is
        // infinity.
        double fe = Double.POSITIVE_INFINITY;
        Material2 bi = fitted ? fitBounds : bounds;
        // When the attribute equals the configured value, distance is measured to the surface;
        // otherwise to a circle of radius lengthWidth() / 2 in the frame's local plane, made
        // non-negative.
        if (stringValue(STRINGS[104]).equals(STRINGS[65])) {
            ZoneSurface sf = fitted && fittedSurface != null ? fittedSurface : surface;
            if (sf != null && sf.isLoaded()) {
                fe = sf.distanceTo(wx, wy, wz);
            }
        } else {
            double x = bi.localX(wx, wy, wz);
            double y = bi.localY(wx, wy, wz);
            fe = CircleMath.distanceToCircle(x, y, 0, 0, lengthWidth() / 2);
            fe = Math.abs(fe);
        }
        if (mesh != null) {
            double meshDist = mesh.distance(wx, wy, wz);
            // The mesh distance wins when smaller in magnitude and keeps its sign; 0.4 against a
            // mesh distance of -0.1 returns -0.1.
            if (Math.abs(meshDist) < Math.abs(fe)) {
                fe = meshDist;
            }
        }
        return fe;
    }

    @Override
    public BoundingBox2 getBounds() {
        // Union of the mesh bounds and the fitted outline; empty when neither is present.
        BoundingBox2 ex = new BoundingBox2();
        if (mesh != null) {
            ex.include(mesh.getBounds());
        }
        List<Point3fExt> out = getBoundaryPoints();
        if (!CollectionUtil.isEmpty(out)) {
            ex.include(PolylineMath.createIndex(out));
        }
        return ex;
    }

    @Override
    public List<Point3dExt> getSnapPoints(Point3dExt wp) {
        // Returns null: this item offers no snap points, and callers must handle null.
        return null;
    }

    @Override
    public String getName() {
        // names is filled only after a successful fit; until then the loaded label, or "", is
        // returned.
        if (CollectionUtil.isEmpty(names)) {
            return label != null ? label : "";
        }
        return names.get(0);
    }

    /**
     * Returns the first resolved index that differs from 1 among the checked
     * keys, or 1 if all of them resolve to 1.
     *
     * @return resolved index
     */
    public int getSubtype() {
        // Keys are checked in a fixed order and the first result other than 1 wins; if the second
        // gives 3 and the fourth 5, the result is 3.
        int i1 = validateKey(RouteName.buildNameKey(STRINGS[117]));
        if (i1 != 1) {
            return i1;
        }
        int i2 = validateKey(RouteName.buildNameKey(STRINGS[2]));
        if (i2 != 1) {
            return i2;
        }
        int i3 = validateKey(RouteName.buildNameKey(STRINGS[76]));
        if (i3 != 1) {
            return i3;
        }
        int i4 = validateKey(RouteName.buildNameKey(STRINGS[44]));
        if (i4 != 1) {
            return i4;
        }
        int i5 = validateKey(RouteName.buildNameKey(STRINGS[69]));
        if (i5 != 1) {
            return i5;
        }
        int i6 = validateKey(RouteName.buildNameKey(STRINGS[77]));
        if (i6 != 1) {
            return i6;
        }
        int i7 = validateKey(RouteName.buildNameKey(STRINGS[92]));
        if (i7 != 1) {
            return i7;
        }
        return 1;
    }

    @Override
    public String getDescription() {
        return super.getDescription();
    }

    /**
     * Gets the element type name from the configured shape values, falling
     * back to the default type name.
     *
     * @return the element type name
     */
    @Deprecated
    @Override
    public String getTypeName() {
        // The search-type attribute overrides the shape; shape names are matched ignoring case
        // here, unlike the exact equals checks in load and computeGeometry.
        String searchType = stringValue(STRINGS[135]);
        if (searchType != null && STRINGS[9].equalsIgnoreCase(searchType)) {
            return STRINGS[142];
        }
        String shapeName = stringValue(STRINGS[57]);
        if (STRINGS[24].equalsIgnoreCase(shapeName)) {
            return CIRCLE_TYPE;
        }
        if (STRINGS[52].equalsIgnoreCase(shapeName)) {
            return STRINGS[52];
        }
        return super.getTypeName();
    }

    public Date getStartDate() {
        // Current time when visible and reversed; getEndDate is the mirror case, so at most one of
        // the two is non-null at a time.
        return isVisible() && isReversed() ? new Date() : null;
    }

    public Date getEndDate() {
        return isVisible() && !isReversed() ? new Date() : null;
    }

    public boolean isReversed() {
        String path = getPath();
        // Reversed when the item's path ends with the configured suffix; this flag decides which
        // of a pair supplies origins and text throughout the class.
        return path.endsWith(STRINGS[123]);
    }

    /**
     * Base names that non-reversed items rename to the mapped name; reversed items drop them.
     */
    private static final Map<String, String> REPLACED_KEYS = new HashMap<>();

    static {
        REPLACED_KEYS.put(STRINGS[39], STRINGS[93]);
        REPLACED_KEYS.put(STRINGS[67], STRINGS[127]);
        REPLACED_KEYS.put(STRINGS[3], STRINGS[90]);
        REPLACED_KEYS.put(STRINGS[124], STRINGS[31]);
        REPLACED_KEYS.put(STRINGS[79], STRINGS[95]);
        REPLACED_KEYS.put(STRINGS[21], STRINGS[20]);
        REPLACED_KEYS.put(STRINGS[25], STRINGS[59]);
        REPLACED_KEYS.put(STRINGS[85], STRINGS[143]);
        REPLACED_KEYS.put(STRINGS[91], STRINGS[73]);
        REPLACED_KEYS.put(STRINGS[74], STRINGS[50]);
    }
    /**
     * Only the keys of this map are read; such names are kept by reversed items and dropped by the
     * others.
     */
    private static final Map<String, String> PASSTHROUGH_KEYS = new HashMap<>();

    static {
        PASSTHROUGH_KEYS.put(STRINGS[10], STRINGS[33]);
        PASSTHROUGH_KEYS.put(STRINGS[47], STRINGS[27]);
        PASSTHROUGH_KEYS.put(STRINGS[108], STRINGS[138]);
        PASSTHROUGH_KEYS.put(STRINGS[115], STRINGS[60]);
        PASSTHROUGH_KEYS.put(STRINGS[116], STRINGS[46]);
        PASSTHROUGH_KEYS.put(STRINGS[68], STRINGS[64]);
        PASSTHROUGH_KEYS.put(STRINGS[38], STRINGS[63]);
        PASSTHROUGH_KEYS.put(STRINGS[80], STRINGS[41]);
        PASSTHROUGH_KEYS.put(STRINGS[122], STRINGS[125]);
        PASSTHROUGH_KEYS.put(STRINGS[87], STRINGS[12]);
    }

    protected RouteName remapProperty(RouteName pn) {
        if (pn == null) {
            return null;
        }
        boolean reversed = isReversed();
        RouteName mapped = pn;
        // Every occurrence of the base name in the raw value is replaced with the mapped name;
        // names in neither map pass through unchanged.
        String alt = REPLACED_KEYS.get(pn.baseName);
        if (alt != null) {
            String newKey = pn.rawValue.replace(pn.baseName, alt);
            mapped = reversed ? null : new RouteName(newKey);
        } else if (PASSTHROUGH_KEYS.containsKey(pn.baseName)) {
            mapped = reversed ? pn : null;
        }
        if (mapped == null) {
            return null;
        }
        return mapped;
    }

    public String getLabelText() {
        ContourData nbr = ChartConfig.findOtherItem(this);
        String t0 = getTitle();
        String t1 = nbr != null ? nbr.getTitle() : null;
        // Joined with the configured separator, own title first when reversed.
        return joinValues(t0, t1, isReversed(), STRINGS[49]);
    }

    public String getNotes() {
        boolean swap = isReversed();
        ContourData nbr = ChartConfig.findOtherItem(this);
        String other = null;
        String t0 = getNotesText();
        String t1 = nbr != null ? nbr.getNotesText() : null;
        String t2;
        // Reversed items put their own notes first, the others put the pair's first; blank parts
        // are dropped and the rest joined by a newline.
        if (swap) {
            t2 = t0;
            other = t1;
        } else {
            t2 = t1;
            other = t0;
        }
        // Both null gives null and both "" gives ""; "A" with " " gives "A".
        if (t2 == null && other == null) {
            return null;
        }
        if ("".equals(t2) && "".equals(other)) {
            return "";
        }
        String sx = CollectionUtil.isBlank(t2) ? "" : t2;
        if (!CollectionUtil.isBlank(other)) {
            sx = CollectionUtil.isBlank(sx) ? other : sx + '\n' + other;

        }
        return sx;
    }

    public String getDetails() {
        ContourData nbr = ChartConfig.findOtherItem(this);
        String t0 = getLabel();
        String t1 = nbr != null ? nbr.getLabel() : null;
        return joinValues(t0, t1, isReversed(), "");
    }

    /**
     * Unlike getNotes, the separator is always inserted: reversed false with source "X" and target
     * " " gives the separator followed by "X".
     */
    private static String joinValues(String source, String target, boolean reversed, String separator) {
        String t0;
        String t1;
        if (reversed) {
            t0 = source;
            t1 = target;
        } else {
            t0 = target;
            t1 = source;
        }
        if (t0 == null && t1 == null) {
            return null;
        }
        if ("".equals(t0) && "".equals(t1)) {
            return "";
        }
        if (CollectionUtil.isBlank(t0)) {
            t0 = "";
        }
        if (CollectionUtil.isBlank(t1)) {
            t1 = "";
        }
        return t0 + separator + t1;
    }

    @Bindable
    @Override
    public String getCategory() {
        // Fixed category for every instance.
        return STRINGS[11];
    }

    @Bindable
    @Override
    public String getDisplayName() {
        // Each known type name maps to its own localized message; anything else gets the default
        // message.
        String t = getTypeName();
        if (t.equals(STRINGS[141])) {
            return LocalizedMessage.format(STRINGS[13]);
        }
        if (t.equals(STRINGS[128])) {
            return LocalizedMessage.format(STRINGS[136]);
        }
        if (t.equals(STRINGS[52])) {
            return LocalizedMessage.format(STRINGS[5]);
        }
        return LocalizedMessage.format(STRINGS[61]);
    }

    @Override
    public PropertyMap describeProperties(String cfg, PropertyMap srd) {
        // Without bounds there is nothing to export and null is returned.
        if (bounds == null) {
            return null;
        }
        PropertyMap rds = super.describeProperties(cfg, srd);
        // The cast assumes the inherited properties hold export settings under this key.
        ViewExportSettings st = (ViewExportSettings) rds.get(STRINGS[86]);
        st.enabled = true;
        // Output and source both point to a cache folder named after the item's id.
        Path cachePath = Paths.get(AppContext.getInstance().getCacheDir().toString(), Long.toString(this.getId()));
        st.outputPath = cachePath;
        st.outputName = STRINGS[105];
        st.sourcePath = cachePath;
        Material2 ex = new Material2(bounds);
        // The export bounds are centred halfway back through the depth; depth 0.4 puts the centre
        // at local z -0.2.
        Point3dExt pt = bounds.pointAt(0, 0, -0.5 * depth);
        ex.setCenter((Tuple3d) pt);
        st.setBounds(ex);
        st.setTransformedBounds(ex, getMaterial());
        st.setFrontLimit(ChartConfig.frontLimit);
        st.setBackLimit(ChartConfig.backLimit);
        st.setLeftLimit(ChartConfig.leftLimit);
        st.setRightLimit(ChartConfig.rightLimit);
        st.includeEdges = true;
        // The legend follows the global setting only for shaded items.
        st.includeLegend = isShaded() ? ChartConfig.showLegend : false;
        st.gridCount = ChartConfig.gridCountW;
        st.fadeDistance = ChartConfig.fadeD;
        st.sampleDistance = ChartConfig.sampleD;
        st.quality = 2;
        return rds;
    }

    /**
     * Builds the initial path points from the bounding frame, then fits them
     * to the layer image.
     *
     * @return true if the shape was built, false without bounds or frame
     */
    @Override
    public boolean resetFromSource() {
        if (bounds == null) {
            return false;
        }
        Material2 frame = layerBounds(0);
        if (frame == null) {
            return false;
        }
        // Rectangles get the width-by-height ring; circles get the three points computeGeometry
        // needs at minimum.
        if (stringValue(STRINGS[57]).equals(RECT_TYPE)) {
            pathPoints = frame.sampleRing(0.0, 0.0, 0.0, width, height);
        } else {
            double rd = 0.5 * width;
            pathPoints = new ArrayList<>();
            // Points at 0, 120 and 240 degrees on radius width/2; width 1 gives local (0.5, 0),
            // (-0.25, 0.433) and (-0.25, -0.433).
            pathPoints.add(new Point3fExt(frame.pointAt(rd * Math.cos(0), rd * Math.sin(0), 0)));
            pathPoints.add(new Point3fExt(frame.pointAt(rd * Math.cos(2 * Math.PI / 3), rd * Math.sin(2 * Math.PI / 3), 0)));
            pathPoints.add(new Point3fExt(frame.pointAt(rd * Math.cos(4 * Math.PI / 3), rd * Math.sin(4 * Math.PI / 3), 0)));
        }
        fitted = true;
        // The first fit is needed because alignToSurface returns false without fitBounds; geometry
        // is fitted again after the points move.
        computeGeometry();
        alignToSurface();
        computeGeometry();
        // Returns true even when alignment fails, keeping the unaligned fit.
        appliedMode = mode;
        fitted = true;
        setModified(true);
        return true;
    }

    /**
     * Fits the path points to a line traced from the first layer image.
     *
     * @return true if the points were fitted, false otherwise
     */
    @Override
    public boolean alignToSurface() {
        if (!isVisible()) {
            return false;
        }
        if (fitBounds == null) {
            return false;
        }
        RouteData tp = getRoute(0);
        if (tp == null) {
            return false;
        }
        Material2 fr = layerBounds(0);
        BufferedImage img = this.getPrimaryBand(0).getImage();
        if (img == null) {
            return false;
        }
        int layerWidth = img.getWidth();
        // Threshold is the route's minimum divided by the image width; 50 over 1000 pixels gives
        // 0.05.
        double thr = tp.minValue / ((double) layerWidth);
        List<Point3dExt> samples = null;
        if (stringValue(STRINGS[57]).equals(RECT_TYPE)) {
            // The sample region is enlarged by bottomWeight on every side: width 1 with
            // bottomWeight 0.1 gives 1.2 across, and a circle of width 1 gives radius 0.6.
            Point22 tr = new Point22(width + 2 * ChartConfig.bottomWeight, height + 2 * ChartConfig.bottomWeight);
            samples = DepthSampler.sampleRect(img, thr, projectorOf(fr), Workspace.traceStep, null, tr, null);
        } else {
            double axisU = 0.5 * width + ChartConfig.bottomWeight;
            samples = DepthSampler.sampleDisc(img, thr, projectorOf(fr), Workspace.traceStep, null, axisU, 0d);
        }
        if (CollectionUtil.isEmpty(samples)) {
            return false;
        }
        LineFit ln = LineFit.fromSamples(samples, Constants2.lineFitSetting, true);
        // A line fit with error above 1e-5 or no direction is rejected and nothing moves.
        if (ln.error > 0.00001 || ln.direction == null) {
            return false;
        }
        List<Point3fExt> samples2 = new ArrayList<>();
        // Each path point is projected with the fitted line's origin and direction; pathPoints is
        // replaced only after every projection succeeds, so a failure leaves it unchanged.
        for (Point3fExt pt1 : pathPoints) {
            Point3dExt pt2 = Geometry2.projectPoint(ln.origin, ln.direction, pt1, ln.direction);
            if (pt2 == null) {
                return false;
            }
            samples2.add(new Point3fExt(pt2));
        }
        pathPoints = samples2;
        computeGeometry();
        appliedMode = mode;
        fitted = true;
        setModified(true);
        invalidate();
        return true;
    }

    @Override
    public int pickHandle(int scrX, int scrY, RenderContext dc, Point3dExt screenRay, double eyeDist) {
        // -1 means no handle; otherwise the index Picker picks among the screen-projected path
        // points.
        if (CollectionUtil.isEmpty(pathPoints)) {
            return -1;
        }
        List<Point3dExt> fp = AbstractPolygon.project(pathPoints, null);
        return Picker.pick(scrX, scrY, fp, null, dc, eyeDist);
    }

    @Override
    public PropertyMap saveState() {
        PropertyMap props = super.saveState();
        // Stores new point objects, so later in-place edits of pathPoints do not change the saved
        // list.
        List<Point3fExt> points = new ArrayList<>(pathPoints.size());
        for (Point3fExt ct : pathPoints) {
            points.add(new Point3fExt(ct));
        }
        props.put(STRINGS[34], points);
        PickTarget h1 = getHoveredTarget();
        if (h1 != null) {
            // The hovered vertex is saved as its path index, or -1 when out of range.
            props.put(STRINGS[119], resolveIndex(h1.getSceneVertex()));
        }
        return props;
    }

    /**
     * Applies a transform to the edited points and refreshes the geometry.
     *
     * @param dn1 the edit options holding the original points
     * @param dpt the transform to apply to point values
     */
    @Override
    public void applyTransform(RenderOptions dn1, Matrix4dExt dpt) {
        if (dpt == null || dn1 == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        ArrayList<Point3fExt> points = (ArrayList<Point3fExt>) dn1
                .getProperty(STRINGS[4]);
        if (points == null) {
            return;
        }
        // Vertex index, -1 when none was picked.
        int index = dn1.getIntProperty(STRINGS[15], -1);
        HitInfo lp = dn1.getContext();
        // Without a hit context, or when it is not flipped, every point is moved.
        boolean lockA = lp == null ? true : !lp.flipped;
        if (dn1.getMode() == null) {
            return;
        }

        // No segment index is passed; the transform is applied to the original points and written
        // into pathPoints.
        boolean moved = moveVertices(points, dpt, index, -1, lockA,
                null, pathPoints);
        if (moved) {
            // Invalidated both before and after the refit that follows the moved points.
            invalidate();
            computeGeometry();
            invalidate();
        }

    }

    /**
     * Moves all points, one vertex or the two ends of one segment by the given
     * transform.
     *
     * @param vpts the original point positions
     * @param dpt the transform to apply
     * @param vertexIndex the vertex to move, or -1
     * @param segmentIndex the segment whose two ends are moved, or -1
     * @param lock if true, every point is moved
     * @param change optional consumer to receive the moved positions
     * @param points optional list receiving the moved points
     * @return false if there is nothing to update or move, true otherwise
     */
    private static boolean moveVertices(List<Point3fExt> vpts, Matrix4dExt dpt,
            int vertexIndex, int segmentIndex, boolean lock, VertexSink change, List<Point3fExt> points) {
        if (change == null && points == null) {
            return false;
        }
        // When lock is set, or neither index is given, every point moves and the indices are
        // ignored.
        boolean arbitrary = vertexIndex != -1 || segmentIndex != -1;
        List<Integer> loc = new ArrayList<>();
        if (lock || !arbitrary) {
            for (int i = 0; i < vpts.size(); i++) {
                loc.add(i);
            }
        } else if (vertexIndex != -1) {
            loc.add(vertexIndex);
        } else if (segmentIndex != -1) {
            loc.add(segmentIndex);
            // A segment moves its two ends, wrapping at the last one: four points with segment 3
            // move points 3 and 0.
            loc.add((segmentIndex + 1) % vpts.size());
        }
        if (CollectionUtil.isEmpty(loc)) {
            return false;
        }
        Iterator<Integer> it = loc.iterator();
        while (it.hasNext()) {
            int index = it.next();
            Point3fExt pt = vpts.get(index);
            // Each moved position comes from the original point, so repeated calls with a growing
            // transform do not accumulate.
            Point3dExt localPoint = TransformUtil.transformedCopyPoint3f(pt, dpt);
            if (change != null) {
                change.accept(index, localPoint);
            }
            if (points != null) {
                points.set(index, new Point3fExt(localPoint));
            }
        }
        return true;
    }

    /**
     * @return true if the bounds are set
     */
    @Override
    public boolean hasBase() {
        return bounds != null;
    }

    /**
     * @return the current bounds
     */
    @Override
    public Material2 getBase() {
        return bounds;
    }

    /**
     * Loads the element from the stream and rebuilds its geometry.
     *
     * @param input data stream to read from
     * @param version format version, may be null
     * @param path source path
     * @return true if the geometry was rebuilt, false if that failed
     */
    @Override
    public boolean read(DataInputStream input, String version, String path) {
        try {
            // Exceptions from the inherited read propagate; only failures while rebuilding are
            // logged at debug level and reported as false.
            super.read(input, version, path);
            if (version == null) {
                version = STRINGS[112];
            }
            version = version.trim().toLowerCase();
            try {
                // Same rebuild order as parseLines: mesh, then fitted geometry, then refresh.
                load((MultiValueStore) null);
                computeGeometry();
                rebuildAndRefresh();
            } catch (Exception ex) {
                Log.logger.debug(Log.describe(ex));
                return false;
            }
            return true;
        } catch (Exception k) {
            throw k;
        }

    }

    @Override
    public Map<PropertyKey, String> getPropertyLabels() {
        // Adds labels for the centre, the two lengths and the three axis directions.
        Map<PropertyKey, String> rds = super.getPropertyLabels();
        rds.put(FieldKey.CENTER_X, STRINGS[53]);
        rds.put(FieldKey.CENTER_Y, STRINGS[121]);
        rds.put(FieldKey.CENTER_Z, STRINGS[43]);
        rds.put(FieldKey.LENGTH_U, STRINGS[75]);
        rds.put(FieldKey.LENGTH_V, STRINGS[106]);
        rds.put(FieldKey.DIR_X_X, STRINGS[133]);
        rds.put(FieldKey.DIR_X_Y, STRINGS[139]);
        rds.put(FieldKey.DIR_X_Z, STRINGS[84]);
        rds.put(FieldKey.DIR_Y_X, STRINGS[70]);
        rds.put(FieldKey.DIR_Y_Y, STRINGS[55]);
        rds.put(FieldKey.DIR_Y_Z, STRINGS[1]);
        rds.put(FieldKey.DIR_Z_X, STRINGS[101]);
        rds.put(FieldKey.DIR_Z_Y, STRINGS[17]);
        rds.put(FieldKey.DIR_Z_Z, STRINGS[18]);
        return rds;
    }

    @Override
    public Map<PropertyKey, String> getPropertyValues() {
        Map<PropertyKey, String> rds = super.getPropertyValues();
        Point3dExt pt = null;
        Vector3fExt vecX = null;
        Vector3fExt vecY = null;
        Vector3fExt vecZ = null;
        Vector3dExt vec1 = null;
        Vector3dExt vec2 = null;
        Vector3dExt vec3 = null;
        Material3 config = getMaterial();
        // Values are written only when the layer-1 frame exists; centre and axes are converted to
        // display coordinates, while lengthU and lengthV are written as stored.
        Material2 v = layerBounds(1);
        if (v != null) {
            pt = config.toDisplay(v.getCenter(), true);
            vecX = v.axisA();
            vecY = v.axisB();
            vecZ = v.axisC();
            vec1 = config.toDisplay(vecX, true);
            vec2 = config.toDisplay(vecY, true);
            vec3 = config.toDisplay(vecZ, true);
            ReportExporter.putFormatted(Anchor.CENTER_X, pt.x, rds);
            ReportExporter.putFormatted(Anchor.CENTER_Y, pt.y, rds);
            ReportExporter.putFormatted(Anchor.CENTER_Z, pt.z, rds);
            ReportExporter.putFormatted(FieldKey.LENGTH_U, lengthU, rds);
            ReportExporter.putFormatted(FieldKey.LENGTH_V, lengthV, rds);
            ReportExporter.putFormatted(FieldKey.DIR_X_X, vec1.x, rds);
            ReportExporter.putFormatted(FieldKey.DIR_X_Y, vec1.y, rds);
            ReportExporter.putFormatted(FieldKey.DIR_X_Z, vec1.z, rds);
            ReportExporter.putFormatted(FieldKey.DIR_Y_X, vec2.x, rds);
            ReportExporter.putFormatted(FieldKey.DIR_Y_Y, vec2.y, rds);
            ReportExporter.putFormatted(FieldKey.DIR_Y_Z, vec2.z, rds);
            ReportExporter.putFormatted(FieldKey.DIR_Z_X, vec3.x, rds);
            ReportExporter.putFormatted(FieldKey.DIR_Z_Y, vec3.y, rds);
            ReportExporter.putFormatted(FieldKey.DIR_Z_Z, vec3.z, rds);
        }
        return rds;
    }

    /**
     * Gets a label describing the item's orientation from the y component of
     * its axis direction.
     *
     * @return an orientation label string, or empty string if no direction
     */
    @Override
    public String getOrientationLabel() {
        Vector3dExt vec = this.getNormal();
        if (vec == null) {
            return "";
        }
        // Only a nearly vertical normal gets a directional label: y = 1 gives the first, y = -1
        // the second, y = 0.5 the third.
        return vec.y > 0.9999 ? STRINGS[7]
                : vec.y < -0.9999 ? STRINGS[132]
                        : STRINGS[137];
    }

    @Override
    public Stream<PropertyKey> propertyKeys() {
        // Every FieldKey is listed, but getProperty and setProperty below only log an error and
        // return null or false for them.
        return Stream.concat(super.propertyKeys(), Stream.of(FieldKey.values()));
    }

    @Override
    public Object getProperty(PropertyKey key) {
        FieldKey fieldKey = key.asType(FieldKey.class);
        if (fieldKey == null) {
            return super.getProperty(key);
        }
        Log.logger.error(STRINGS[0]
                + getClass().getSimpleName() + STRINGS[29]
                + key + "");
        return null;
    }

    @Override
    public boolean setProperty(PropertyKey key, Object value, boolean announce) {
        FieldKey fieldKey = key.asType(FieldKey.class);
        if (fieldKey == null) {
            return super.setProperty(key, value, announce);
        }
        Log.logger.error(STRINGS[110]
                + getClass().getSimpleName() + STRINGS[134]
                + key + "");
        return false;
    }

    @Override
    public Mesh buildMesh(boolean dc1, boolean dc2, double overlap, int seg, double start, boolean b, boolean fill) {
        // The arguments are ignored; the fitted outline is used when present, else the base
        // outline.
        return Builder.fromPoints(this.getBoundaryPoints() != null ? this.getBoundaryPoints()
                : this.getBasePoints(), null);
    }

    public Mesh getSideShape() {
        // Visible items use the layer-0 frame, others the base transform; circles use radius
        // lengthWidth() / 2.
        Material2 sideContour = isVisible() ? layerBounds(0)
                : getBaseTransform();
        if (stringValue(STRINGS[57]).equals(RECT_TYPE)) {
            return Builder.rectangle(projectorOf(sideContour), lengthWidth(), lengthHeight());
        }
        return Builder.circle(
                projectorOf(sideContour), lengthWidth() / 2);
    }

    /**
     * Gets the shape joining this item to its paired item.
     *
     * @return the joining mesh, or null if the paired item is not a panel shape
     */
    public Mesh getJoinShape() {
        ContourData nbr = ChartConfig.findOtherItem(this);
        if (!(nbr instanceof PanelShape)) {
            return null;
        }
        // Each side uses its fitted frame when one exists, else its bounds; the pair's frame is
        // inverted, and the shape type comes from this item alone.
        Material2 fv = new Material2(fitBounds != null ? fitBounds : bounds);
        Material2 nfv = new Material2(((PanelShape) nbr).fitBounds != null ? ((PanelShape) nbr).fitBounds : ((PanelShape) nbr).bounds);
        nfv.invert();
        if (stringValue(STRINGS[57]).equals(RECT_TYPE)) {
            return Builder.rectanglePair(projectorOf(fv), lengthWidth(), lengthHeight(), projectorOf(nfv), ((PanelShape) nbr).lengthWidth(), ((PanelShape) nbr).lengthHeight(), false);
        }
        return Builder.circlePair(projectorOf(fv), lengthWidth() / 2, projectorOf(nfv), ((PanelShape) nbr).lengthWidth() / 2, false);

    }

    /**
     * Length along the first axis: the fitted length when fitted, else the
     * configured width.
     */
    public double lengthWidth() {
        // An unfitted panel of width 2 returns 2; a fitted circle of radius 0.5 returns 1.
        return fitted ? lengthU : width;
    }

    public double lengthHeight() {
        return fitted ? lengthV : height;
    }

    // ----------------------------------------------------------------
    // Export
    // ----------------------------------------------------------------
    @Override
    public List<Pair<String, String>> getReportRows(String exportType) {
        ContourData nbr = ChartConfig.findOtherItem(this);
        getTypeName();
        List<Pair<String, String>> pairs = new ArrayList<>();
        pairs.add(new Pair<>(STRINGS[88], getKind()));
        pairs.add(new Pair<>(STRINGS[57], stringValue(STRINGS[57])));
        pairs.add(new Pair<>(STRINGS[6], stringValue(STRINGS[6])));
        pairs.add(new Pair<>(STRINGS[58], getNotes()));
        // Depth and width in thousandths, truncated and joined with no separator: depth 0.25 and
        // width 1.5 give "2501500".
        int d1 = (int) (1000 * depth);
        int d2 = (int) (1000 * this.width);
        String sx = d1 + "" + d2;
        pairs.add(new Pair<>(STRINGS[126],
                sx));
        String resolvedValue = resolve(STRINGS[82]);
        // The resolved value is cleared for the default export while unfitted, or for the
        // pair-visibility export while the pair is hidden.
        if ((!fitted && exportType.equals("")) || (nbr != null && !nbr.isVisible() && exportType.equals(STRINGS[131]))) {
            resolvedValue = "";
        }
        pairs.add(new Pair<>(STRINGS[120], resolvedValue));
        // The export type picks the extra rows: own resolved values for the default type, the
        // pair's values (empty without a pair) for the second, tag-dependent rows for the third.
        if (exportType.equals("")) {
            pairs.add(new Pair<>(STRINGS[118], getTitle()));
            pairs.add(new Pair<>(STRINGS[56], resolve(STRINGS[37])));
            pairs.add(new Pair<>(STRINGS[113], resolve(STRINGS[19])));
            pairs.add(new Pair<>(STRINGS[23], resolve(STRINGS[51])));
            pairs.add(new Pair<>(STRINGS[8], resolve(STRINGS[99])));
            pairs.add(new Pair<>(STRINGS[28], resolve(STRINGS[130])));
            pairs.add(new Pair<>(STRINGS[54], resolve(STRINGS[71])));
        } else if (exportType.equals(STRINGS[48])) {
            pairs.add(new Pair<>(STRINGS[62], nbr != null ? nbr.getTitle() : ""));
            pairs.add(new Pair<>(STRINGS[42], nbr != null ? nbr.resolve(STRINGS[102]) : ""));
            pairs.add(new Pair<>(STRINGS[129], nbr != null ? nbr.resolve(STRINGS[35]) : ""));
            pairs.add(new Pair<>(STRINGS[83], nbr != null ? nbr.resolve(STRINGS[111]) : ""));
            pairs.add(new Pair<>(STRINGS[94], nbr != null ? nbr.resolve(STRINGS[114]) : ""));
            pairs.add(new Pair<>(STRINGS[45], nbr != null ? nbr.resolve(STRINGS[97]) : ""));
            pairs.add(new Pair<>(STRINGS[40], nbr != null ? nbr.resolve(STRINGS[22]) : ""));
        } else if (exportType.equals(STRINGS[98])) {
            if (ChartConfig.matchesItemTag(STRINGS[109], this) || ChartConfig.matchesItemTag(STRINGS[16], this)) {
                pairs.add(new Pair<>(STRINGS[62], getLabelText()));
                if (ChartConfig.matchesItemTag(STRINGS[89], this)) {
                    pairs.add(new Pair<>(STRINGS[72],
                            resolve(STRINGS[78])));
                }
                if (ChartConfig.matchesItemTag(STRINGS[107], this)) {
                    pairs.add(new Pair<>(STRINGS[36],
                            resolve(STRINGS[103])));
                }
            }
        }
        return pairs;
    }

    @Override
    public LineState intersect(Point3dExt start, Vector3dExt direction) {
        LineState vert = null;
        // Unpickable items and items without a mesh never intersect; only the mesh is tested, not
        // the outlines.
        if (!this.isPickable()) {
            return null;
        }
        if (mesh != null) {
            vert = mesh.intersect(start, (Tuple3d) direction);
        }
        return vert;
    }

    // ----------------------------------------------------------------
    // Editing and drawing helpers
    // ----------------------------------------------------------------

    /** Names given to the panel, the first shown; none until it is named. */
    private final List<String> names = new ArrayList<>();

    /** Makes the names shown with the panel again: its name first. */
    private void refreshFlags() {
        names.clear();
        // The inherited name is read because this class's getName reads the list being rebuilt
        // here.
        String name = super.getName();
        if (name != null && !name.isEmpty()) {
            names.add(name);
        }
    }

    /**
     * The prefix the names of the panel's lines take in the view: the current motif's label and a colon, none
     * without one. The view is kept as the one the panel is drawn in.
     */
    private String labelFor(SceneView view) {
        setView(view);
        String motif = Motif.currentLabel();
        return motif == null || motif.isEmpty() ? "" : motif + ":";
    }

    /** The index among the path points that a vertex index stands for; -1 when no path point has it. */
    private int resolveIndex(int index) {
        // In-range indices map to themselves: with five points, 4 stays 4 and 5 becomes -1.
        return pathPoints != null && index >= 0 && index < pathPoints.size() ? index : -1;
    }

    /** The frame as a projector, for the mesh and image helpers that take one; null without a frame. */
    private static Projector projectorOf(Material2 frame) {
        return frame != null ? new Projector(frame.getMatrix()) : null;
    }

    /**
     * Draws the axes of a frame from its origin, each of the length: x in red, y in green and z in blue when
     * highlighted, all in the colour otherwise; the label names the lines.
     */
    private void writeRing(BranchGroup group, RenderContext dc, Material2 frame, double length, int lineWidth,
            String label, Color color, boolean highlighted, float alpha, String style) {
        // Nothing is drawn without a group or frame, or for a non-positive length.
        if (group == null || frame == null || length <= 0.0) {
            return;
        }
        Point3dExt o = frame.getOrigin();
        Vector3dExt[] axes = { frame.mapVector(length, 0.0, 0.0), frame.mapVector(0.0, length, 0.0),
                frame.mapVector(0.0, 0.0, length) };
        Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        for (int i = 0; i < axes.length; i++) {
            Color c = highlighted ? colors[i] : color;
            // Opacity below 1 goes into the alpha channel of the chosen colour, including the
            // highlight colours: 0.5 gives 128.
            if (alpha < 1f && c != null) {
                c = new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(255 * Math.max(0f, alpha)));
            }
            LineDrawer.drawLine(group, o.x, o.y, o.z, o.x + axes[i].x, o.y + axes[i].y, o.z + axes[i].z, c, label,
                    false, lineWidth, true, dc, true, true, style);
        }
    }

    /**
     * Moves the picked path point (all of them when none is picked) by the drag from one world point to another in
     * the plane of the frame; constrained, along the larger of the two directions only.
     *
     * @return true if a point moved
     */
    private boolean isApproxEqualHit(Manipulator dl, Material2 plane, Point3dExt to, Point3dExt from,
            boolean constrained) {
        if (plane == null || from == null || to == null || CollectionUtil.isEmpty(pathPoints)) {
            return false;
        }
        Vector3dExt move = dragInPlane(plane, from, to, constrained);
        if (move == null) {
            return false;
        }
        // A pick index of -1 moves every point; points are changed in place, so a rectangle's
        // fitted outline, which is the same list, moves too.
        int selected = getPickIndex();
        for (int i = 0; i < pathPoints.size(); i++) {
            if (selected == -1 || selected == i) {
                Point3fExt p = pathPoints.get(i);
                p.x += (float) move.x;
                p.y += (float) move.y;
                p.z += (float) move.z;
            }
        }
        // Marks the shape as fitted so the next computeGeometry refits from the moved points.
        fitted = true;
        return true;
    }

    /**
     * Moves the panel's frame, with its path points, by the drag from one world point to another in the plane of
     * the frame.
     *
     * @return true if it moved
     */
    private boolean isApproxHit(Manipulator dl, Material2 plane, Point3dExt to, Point3dExt from) {
        if (plane == null || from == null || to == null || bounds == null) {
            return false;
        }
        Vector3dExt move = dragInPlane(plane, from, to, false);
        if (move == null) {
            return false;
        }
        // Moves the bounds origin and every path point by the same vector; fitted is left as it
        // was.
        Point3dExt origin = bounds.getOrigin();
        bounds.setOrigin((Tuple3d) new Point3dExt(origin.x + move.x, origin.y + move.y, origin.z + move.z));
        if (pathPoints != null) {
            for (Point3fExt p : pathPoints) {
                p.x += (float) move.x;
                p.y += (float) move.y;
                p.z += (float) move.z;
            }
        }
        return true;
    }

    /** The world move of a drag in the plane; null when it doesn't move. */
    private static Vector3dExt dragInPlane(Material2 plane, Point3dExt from, Point3dExt to, boolean constrained) {
        // Both ends go into the plane's local coordinates, and only the in-plane part of the drag
        // is kept.
        Point3dExt a = plane.toLocal(from.x, from.y, from.z);
        Point3dExt b = plane.toLocal(to.x, to.y, to.z);
        double du = b.x - a.x;
        double dv = b.y - a.y;
        // Constrained drags keep only the larger component, with ties going to u: du 0.3, dv -0.5
        // becomes (0, -0.5).
        if (constrained) {
            if (Math.abs(du) >= Math.abs(dv)) {
                dv = 0.0;
            } else {
                du = 0.0;
            }
        }
        // A drag with no in-plane movement returns null so callers report no hit.
        if (du == 0.0 && dv == 0.0) {
            return null;
        }
        return plane.mapVector(du, dv, 0.0);
    }
}
