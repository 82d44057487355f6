package unnamed;

import annotations.Bindable;
import annotations.NonNull;

import app.core.Sampler;

import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;

public class Cylinder extends ContourData {

    public static final int TYPE_ID = 3503;
    public static final int SEGMENT_COUNT = 32;
    public static final double RESOLUTION = 0.05;
    public static final double MIN_OFFSET = 0.03;
    public static final double HANDLE_SIZE = 0.08;

    private List<Point3fExt> cylinderPoints = new ArrayList<>();
    private List<Point3fExt> basePoints = new ArrayList<>();

    private Sphere2 baseMesh;
    private Sphere2 topMesh;

    private static final String[] STRINGS;

    @Override
    public List<Point3fExt> getBasePoints() {
        return basePoints;
    }

    @Override
    public List<Point3fExt> getCylinderPoints() {
        return cylinderPoints;
    }

    public Cylinder() {
        super();
        mode = 1;
    }

    public Cylinder(AppContext2 appContext2, Material3 transform) {
        super(appContext2, transform);
        mode = 1;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    @Bindable
    public String getTypeName() {

        return STRINGS[23];
    }

    @Override
    @Bindable
    public String getDisplayTypeName() {
        return LocalizedMessage.format(STRINGS[40], new Object[0]);
    }

    @Override
    public String getName() {
        return generateName();
    }

    @Override
    public String getOrientationLabel() {
        Vector3dExt z = getAxis();

        if (z == null)
            return "";

        return z.y > 0.9999 ? STRINGS[17]
                : z.y < -0.9999 ? STRINGS[16] : STRINGS[37];
    }

    @Override
    public PropertyMap describeProperties(String descriptionKey, PropertyMap propertyList) {
        propertyList = super.describeProperties(descriptionKey, propertyList);

        SurfaceSettings sp = (SurfaceSettings) propertyList.get(STRINGS[52]);

        sp.setFrontColor(ChartConfig.frontColor);
        sp.setBackColor(ChartConfig.backColor);
        sp.setFrontOpacity(ChartConfig.frontOpacity);
        sp.setBackOpacity(ChartConfig.backOpacity);

        sp.transparency = 0.0;
        sp.wireframe = false;
        sp.smooth = true;
        sp.subdivisions = 3;
        sp.sampler = Sampler.STANDARD;
        sp.shaded = isShaded() ? ChartConfig.shadingEnabled : false;
        sp.ambient = ChartConfig.ambient;
        sp.diffuse = ChartConfig.diffuse;
        sp.specular = ChartConfig.specular;

        return propertyList;
    }

    @Override
    public void load(MultiValueStore props) {
        super.load(props);

        if (sourceProperties == null) {
            return;
        }

        String motifText = (String) sourceProperties.get(STRINGS[15]);

        if (getMotifText() == null || getMotifText().isEmpty()) {
            setMotifText(motifText, false);
        }

        if (getBase() == null) {
            return;
        }

        baseMesh = new Sphere2();
        baseMesh.setSize(RESOLUTION, false);
        baseMesh.setCenter(getBaseCenter(), false);
        baseMesh.setSize(0.5F, false);
        baseMesh.rebuild();
    }

    @Override
    public PropertyMap createMeshGroup() {
        PropertyMap list = new PropertyMap();
        addMeshProperties(list, -1, getName(), baseTransform, radiusX,
                radiusY, groundTransform, getCoordinateSystem());
        return list;
    }

    @Override
    public boolean onMouseUp(Manipulator rotationToolbox, RenderContext rq, HitInfo hitTestResult, int screenX, int screenY, Point3dExt sphereHit, boolean b, Element2 symbolType) {
        boolean q = false;

        if (groundTransform == null) {
            return q;
        }

        PropertyMap offset = rotationToolbox != null ? rotationToolbox.getHistory() : null;

        if (offset == null) {
            return q;
        }

        BoneAligner dockSet = new BoneAligner(rq);
        Material2 gst2 = null;

        if (dockSet.hasSource()) {
            gst2 = dockSet.computeOrientation(this);
        } else {
            // Uses a stored offset if available.
            gst2 = (Material2) offset.get(STRINGS[8]);
        }

        if (gst2 == null) {
            gst2 = new Material2(groundTransform);
            offset.put(STRINGS[8], gst2);
        }

        ProjectionCorners cdAtStart = new ProjectionCorners(rq, new Point22(screenX, screenY),
                new Point22(hitTestResult.pressX, hitTestResult.pressY), getCoordinateSystem());
        Point3dExt viewPoint = cdAtStart.getEndPoint();
        Point3dExt viewPointAtStart = cdAtStart.getStartPoint();

        Point3dExt pointAtStart = Geometry2.intersectPlane(gst2.getOrigin(), gst2.getNormal(),
                viewPointAtStart,
                cdAtStart.startDirection);

        if (pointAtStart == null) {
            return q;
        }

        Point3dExt pointAtEnd = Geometry2.intersectPlane(gst2.getOrigin(), gst2.getNormal(),
                viewPoint,
                cdAtStart.endDirection);

        if (pointAtEnd == null) {
            return q;
        }

        groundTransform.setOrigin((Tuple3d) Geometry2.offset((Tuple3) pointAtEnd,
                (Tuple) Geometry2.difference(pointAtEnd, pointAtStart)));

        boolean p = true;
        if (p) {
            markChanged();
            invalidate();
            rebuildMeshes();
        }

        return p;
    }

    @Override
    public void rebuildMeshes() {
        super.rebuildMeshes();

        if (baseTransform == null) {
            return;
        }

        basePoints = Arrays.asList(GeometryBuilder.samplePoints(baseTransform, RESOLUTION, SEGMENT_COUNT));

        if (groundTransform == null) {
            return;
        }
        anchorPoints = new ArrayList<>();
        anchorPoints.add(groundTransform.getCenter());

        meshUpdated = true;

        cylinderPoints = Arrays.asList(GeometryBuilder.samplePoints(groundTransform, RESOLUTION, SEGMENT_COUNT));

        if (topMesh == null) {
            topMesh = new Sphere2();
        }

        topMesh.setSize(RESOLUTION, false);
        topMesh.setCenter((Tuple3) groundTransform.getCenter(), false);
        topMesh.setSize(0.5F, false);
        topMesh.rebuild();

        boundingRadius = 1.1f * (float) Math.max(radiusX, radiusY);

        updateBounds();
    }

    @Override
    public void buildScene(BranchGroup branchGroup, RenderContext rc, RenderState sm) {

        String motifLabel = Motif.currentLabel();
        Color boundsc = getColor();

        boolean j = isHighlighted();
        int k = getSelectionState(true);

        setView(rc.getView());
        BoneAligner helper = new BoneAligner(rc);

        if (helper.hasSource()) {
            addFaces(branchGroup, cylinderPoints, basePoints, null, rc, ChartConfig.showBaseSurface,
                    false, false, true, j, "", true,
                    getSelectionState(),
                    getOpacity(), k, boundsc, -1);

            if (motifLabel != null) {
                addDecorations(branchGroup, rc);
                return;
            }
        }

        String style = k == 1 ? STRINGS[1] :
                k == 0 ? STRINGS[9] : STRINGS[55];

        Color3f2 materialColor;
        Color chosenColor = (materialColor = RenderContext.lookupColor(ColorRole.UNSELECTED, style, null, rc)) != null
                ? AppearanceStyles.presetColorOf(materialColor)
                : getColor();

        if (ChartConfig.showBaseSurface && baseMesh != null) {
            TaggedBranchGroup tgp = baseMesh.buildNode(rc, this).branch;
            if (tgp != null) {
                branchGroup.addChild(tgp);
            }
        }

        if (topMesh != null) {
            topMesh.setColor(chosenColor, false, false);
            topMesh.setSize(0.5F, false);
            TaggedBranchGroup tgp = topMesh.buildNode(rc, this).branch;
            if (tgp != null) {
                branchGroup.addChild(tgp);
            }
        }

        addDecorations(branchGroup, rc);
    }

    @Override
    public void paintOverlay(RenderContext rc, Graphics2D g) {
        Manipulator rt = Manipulator.getInstance();

        Color selectedColor = RenderContext.resolveColor(ColorRole.SELECTED_VERTEX, "",
                getColor(), null, rc);
        Color painted = Color.DARK_GRAY;

        RenderContext.resolveColor(ColorRole.UNSELECTED, "",
                getColor(), null, rc);

        BoneAligner dockSet = new BoneAligner(rc);

        boolean t = isSelected(rc.getView(), false, true);
        dockSet.hasSource();
        Color fillColor = Color.WHITE;

        if (t) {
            fillColor = getColor();
            painted = selectedColor;
        }

        if (!rt.dragging) {
            Painter.paintMarkers(getOverlayPoints(), getDisplayLevel() == 0 ? 12 : 6, rc, g, fillColor, painted, true, true,
                    AppearanceStyles.fifthOpacityComposite);
        }

        paintLabels(rc, g);
    }

    @Override
    public List<String> toLines() {
        List<String> properties = super.toLines();

        if (groundTransform != null) {
            properties.add(STRINGS[18] + groundTransform.serialize());
        }

        return properties;
    }

    @Override
    public void parseLines(List<String> l, Context2 oc) {
        String motifLabel = Motif.currentLabel();

        super.parseLines(l, oc);

        boolean noMotifLabel = motifLabel == null;

        for (String string : l) {
            String[] parts = string.split(STRINGS[54]);
            String key = parts[0];
            String data = parts.length == 2 ? parts[1] : "";

            if (noMotifLabel)
                data = "";

            if (key.equals(STRINGS[42])) {
                groundTransform = new Material2();
                groundTransform.parse(data.trim());
            }
        }

        load((MultiValueStore) null);
        rebuildMeshes();
        refresh();
    }

    @Override
    public double distanceTo(double t, double u, double v) {
        double d = Double.POSITIVE_INFINITY;

        if (baseMesh != null) {
            double newD = baseMesh.distanceTo(t, u, v);

            if (Math.abs(newD) < Math.abs(d))
                d = newD;
        }

        if (topMesh != null) {
            double newD = topMesh.distanceTo(t, u, v);

            if (Math.abs(newD) < Math.abs(d))
                d = newD;
        }

        return d;
    }

    @Override
    public BoundingBox2 getBounds() {
        BoundingBox2 b = new BoundingBox2();

        if (baseMesh != null) {
            BoundingBox2 sphereBox = baseMesh.getBounds();
            if (BoundingBox2.isValid(sphereBox))
                b.union(sphereBox);
        }
        if (topMesh != null) {
            BoundingBox2 sphereBox = topMesh.getBounds();
            if (BoundingBox2.isValid(sphereBox))
                b.union(sphereBox);
        }

        return b;
    }

    @Override
    public List<Point3dExt> getSnapPoints(Point3dExt pt0) {

        if (topMesh != null) {
            return topMesh.getSnapPoints(pt0);
        }

        if (baseMesh != null) {
            return baseMesh.getSnapPoints(pt0);
        }

        return null;
    }

    @Override
    public int validate() {
        int checkVertical;

        if ((checkVertical = validateKey(RouteName.buildNameKey(STRINGS[50]))) != 1) {
            return checkVertical;
        } else if ((checkVertical = validateKey(RouteName.buildNameKey(STRINGS[4]))) != 1) {
            return checkVertical;
        } else if ((checkVertical = validateKey(RouteName.buildNameKey(STRINGS[34]))) != 1) {
            return checkVertical;
        } else if ((checkVertical = validateKey(RouteName.buildNameKey(STRINGS[13]))) != 1) {
            return checkVertical;
        } else if ((checkVertical = validateKey(RouteName.buildNameKey(STRINGS[6]))) != 1) {
            return checkVertical;
        } else if ((checkVertical = validateKey(RouteName.buildNameKey(STRINGS[32]))) != 1) {
            return checkVertical;
        } else if ((checkVertical = validateKey(RouteName.buildNameKey(STRINGS[46]))) != 1) {
            return checkVertical;
        } else {
            return 1;
        }
    }

    @Override
    public boolean resetFromSource() {

        Material2 gt = sourceProperties != null ? getSourceTransform() : baseTransform;

        if (gt == null)
            return false;

        groundTransform = new Material2(gt);

        meshUpdated = true;
        rebuildMeshes();

        appliedMode = mode;
        this.setModified(true);

        return true;
    }

    @Override
    public int pickHandle(int screenX, int screenY, RenderContext rq, Point3dExt hitPoint, double maxDist) {
        if (groundTransform == null) {
            return -1;
        }
        if (getCoordinateSystem() == null) {
            return -1;
        }

        Point3dExt origin = new Point3dExt(groundTransform.getOrigin());
        getCoordinateSystem().toWorld(origin, false);

        double distance = Picker.distanceToScreenPoint(screenX, screenY, origin.x, origin.y,
                origin.z, rq, maxDist);

        return (distance == Double.POSITIVE_INFINITY) ? -1 : 0;
    }

    @Override
    public PropertyMap saveState() {
        PropertyMap mouseActions = super.saveState();

        mouseActions.put(STRINGS[8], new Material2(groundTransform));

        return mouseActions;
    }

    @Override
    public void applyTransform(RenderOptions rq, Matrix4dExt m2) {
        if (m2 == null || rq == null) {
            return;
        }

        if (groundTransform == null) {
            return;
        }

        boolean transformed = true;
        Material2 gm2;
        gm2 = (Material2) rq.getProperty(STRINGS[25]);

        if (gm2 == null) {
            return;
        }

        if (rq.getMode() == null) {
            return;
        }

        groundTransform.setOrigin((Tuple3d) TransformUtil.transform(gm2.getOrigin(), m2));

        if (transformed) {
            invalidate();
            rebuildMeshes();
            markChanged();
        }
    }

    @Override
    public boolean hasBase() {

        if (baseTransform == null) {
            return false;
        }

        return true;
    }

    @Override
    public Material2 getBaseTransform() {
        return baseTransform;
    }

    @Override
    public void write(@NonNull ExportOptions3 ec) {
        super.write(ec);

        try {
            DataOutputStream outputStream = ec.getOutput();
            boolean hasGroundTransform = groundTransform != null;
            outputStream.writeBoolean(hasGroundTransform);

            if (hasGroundTransform) {
                CoordTransform.write(groundTransform.getMatrix(), outputStream);
            }
        } catch (Exception ex) {
            Log.LOGGER.error(Log.stackTrace(ex));
        }
    }

    @Override
    public boolean read(DataInputStream pr, String f, String motifLabel) {

        super.read(pr, f, motifLabel);

        String version = (f != null ? f : STRINGS[43]).trim().toLowerCase();
        boolean hasGT = false;

        try {
            hasGT = pr.readBoolean();

            if (hasGT) {
                Transform x = CoordTransform.read(pr, false);
                groundTransform = new Material2(x);
            }

            load((MultiValueStore) null);
            rebuildMeshes();
            refresh();

            return true;
        } catch (Exception ex) {
            Log.LOGGER.debug(Log.stackTrace(ex));
            return false;
        }
    }

    @Override
    public Point3fExt getCenterPoint() {
        if (groundTransform == null) {
            return null;
        }
        return groundTransform.getCenter();
    }

    @Override
    public Map<PropertyKey, String> getLabels() {
        Map<PropertyKey, String> map = super.getLabels();

        map.put(Anchor.CENTER_X, STRINGS[30]);
        map.put(Anchor.CENTER_Y, STRINGS[7]);
        map.put(Anchor.CENTER_Z, STRINGS[31]);

        map.put(DirectionKey.DIR_X_X, STRINGS[53]);
        map.put(DirectionKey.DIR_X_Y, STRINGS[2]);
        map.put(DirectionKey.DIR_X_Z, STRINGS[45]);

        map.put(DirectionKey.DIR_Y_X, STRINGS[35]);
        map.put(DirectionKey.DIR_Y_Y, STRINGS[22]);
        map.put(DirectionKey.DIR_Y_Z, STRINGS[47]);

        map.put(DirectionKey.DIR_Z_X, STRINGS[0]);
        map.put(DirectionKey.DIR_Z_Y, STRINGS[51]);
        map.put(DirectionKey.DIR_Z_Z, STRINGS[28]);

        return map;
    }

    @Override
    public Map<PropertyKey, String> getReadOnlyKeys() {
        Map<PropertyKey, String> map = super.getReadOnlyKeys();

        if (groundTransform != null) {
            Point3fExt phys = groundTransform.getCenter();
            Point3dExt pose = getCoordinateSystem()
                    .toDisplay(phys, true);

            Vector3fExt physX = groundTransform.getXAxis();
            Vector3fExt physY = groundTransform.getYAxis();
            Vector3fExt physZ = groundTransform.getZAxis();
            Vector3dExt poseX = getCoordinateSystem()
                    .toDisplay(physX, true);
            Vector3dExt poseY = getCoordinateSystem()
                    .toDisplay(physY, true);
            Vector3dExt poseZ = getCoordinateSystem()
                    .toDisplay(physZ, true);

            ReportExporter.putFormatted(Anchor.CENTER_X, pose.x, map);
            ReportExporter.putFormatted(Anchor.CENTER_Y, pose.y, map);
            ReportExporter.putFormatted(Anchor.CENTER_Z, pose.z, map);

            ReportExporter.putFormatted(DirectionKey.DIR_X_X, poseX.x, map);
            ReportExporter.putFormatted(DirectionKey.DIR_X_Y, poseX.y, map);
            ReportExporter.putFormatted(DirectionKey.DIR_X_Z, poseX.z, map);

            ReportExporter.putFormatted(DirectionKey.DIR_Y_X, poseY.x, map);
            ReportExporter.putFormatted(DirectionKey.DIR_Y_Y, poseY.y, map);
            ReportExporter.putFormatted(DirectionKey.DIR_Y_Z, poseY.z, map);

            ReportExporter.putFormatted(DirectionKey.DIR_Z_X, poseZ.x, map);
            ReportExporter.putFormatted(DirectionKey.DIR_Z_Y, poseZ.y, map);
            ReportExporter.putFormatted(DirectionKey.DIR_Z_Z, poseZ.z, map);
        }

        return map;
    }

    @Override
    public boolean alignToSurface() {
        if (!isEditable()) {
            return false;
        }

        if (groundTransform == null) {
            return false;
        }

        boolean q = false;
        boolean i = true, offset = true;

        Material2 gst = groundTransform;
        LineFit result = LineFit.fromPathGraph(gst.getOrigin(), getCoordinateSystem(),
                RESOLUTION * 2.0, AppContext4.getLayerStores(), 2,
                null, false, 0, i, offset);

        if (result != null && result.direction != null && result.error < 0.01) {
            gst = groundTransform.withDirection(gst.getOrigin(), result.direction);

            double height = gst.distanceAlongAxis(result.origin);

            gst.setOrigin((Tuple3d) gst.toGlobal(0.0, 0.0, height));

            groundTransform = gst;
            q = true;
        }

        if (!q) {
            return false;
        }

        invalidate();
        rebuildMeshes();

        return true;
    }

    @Override
    public Stream<PropertyKey> listPropertyKeys() {
        Stream<PropertyKey> readOnlyKeys = super.listPropertyKeys();
        Stream<ExtraPropertyKey> localKeys = Stream.of(ExtraPropertyKey.values());

        return Stream.concat(readOnlyKeys, localKeys);
    }

    @Override
    public Object getPropertyValue(PropertyKey key) {
        DirectionKey extraKey = key.unwrap(DirectionKey.class);

        if (extraKey == null) {
            return super.getPropertyValue(key);
        }

        switch (extraKey) {
        case DIR_X_X:
            break;
        case DIR_X_Y:
            break;
        case DIR_X_Z:
            break;
        case DIR_Y_X:
            break;
        case DIR_Y_Y:
            break;
        case DIR_Y_Z:
            break;
        case DIR_Z_X:
            break;
        case DIR_Z_Y:
            break;
        case DIR_Z_Z:
            break;
        }

        Log.LOGGER.error(STRINGS[39] + getClass().getSimpleName() + STRINGS[49] + key + "");
        return null;
    }

    @Override
    public boolean setPropertyValue(PropertyKey key, Object value, boolean g) {
        DirectionKey extraKey = key.unwrap(DirectionKey.class);

        if (extraKey == null) {
            return super.setPropertyValue(key, value, g);
        }

        switch (extraKey) {
        case DIR_X_X:
            break;
        case DIR_X_Y:
            break;
        case DIR_X_Z:
            break;
        case DIR_Y_X:
            break;
        case DIR_Y_Y:
            break;
        case DIR_Y_Z:
            break;
        case DIR_Z_X:
            break;
        case DIR_Z_Y:
            break;
        case DIR_Z_Z:
            break;
        }

        Log.LOGGER.error(STRINGS[3] + getClass().getSimpleName() + STRINGS[11] + key + "");
        return false;
    }

    @Override
    public List<Pair<String, String>> getReportRows(String comment) {
        List<Pair<String, String>> props = new ArrayList<>();

        props.add(new Pair<>(STRINGS[21], getIdentifier()));

        List<String> keys = new ArrayList<>();

        keys.add(STRINGS[24]);
        Motif.currentLabel();
        keys.add(STRINGS[44]);

        for (String key : keys) {
            String value = getAttribute(key);

            if (value == null) {
                value = "";
            }

            props.add(new Pair<>(key, value));
        }

        props.add(new Pair<>(STRINGS[10], getCategory()));
        props.add(new Pair<>(STRINGS[20], getSubcategory()));
        props.add(new Pair<>(STRINGS[12], formatProperty(STRINGS[36])));
        props.add(new Pair<>(STRINGS[19], formatProperty(STRINGS[48])));
        props.add(
                new Pair<>(STRINGS[27], formatProperty(STRINGS[41])));
        props.add(
                new Pair<>(STRINGS[26], formatProperty(STRINGS[33])));
        props.add(new Pair<>(STRINGS[14], formatProperty(STRINGS[57])));
        props.add(
                new Pair<>(STRINGS[38], formatProperty(STRINGS[56])));
        props.add(new Pair<>(STRINGS[29], formatProperty(STRINGS[5])));

        return props;
    }

    @Override
    public LineState intersect(Point3dExt pts, Vector3dExt vector) {
        if (!isPickable()) {
            return null;
        }

        LineState state = null;

        if (baseMesh != null) {
            LineState newState = baseMesh.intersect(pts, vector);

            if (newState != null && (state == null
                    || Geometry2.distance((Tuple3) pts, (Tuple3) newState.getPoint())
                            < Geometry2.distance((Tuple3) pts, (Tuple3) state.getPoint())))
                state = newState;
        }

        if (topMesh != null) {
            LineState newState = topMesh.intersect(pts, vector);

            if (newState != null && (state == null
                    || Geometry2.distance((Tuple3) pts, (Tuple3) newState.getPoint())
                            < Geometry2.distance((Tuple3) pts, (Tuple3) state.getPoint())))
                state = newState;
        }

        return state;
    }

    @Override
    public void clear(boolean previewsToo) {
        topMesh = null;
        cylinderPoints = null;
        groundTransform = null;

        super.clear(previewsToo);
    }

    static {
        String[] decoded = new String[58];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        int seed = 124;
        boolean lastPart = false;

        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            // the first character is decoded even when the chunk is one character or shorter
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 27;
                    break;
                default:
                    mask = 7;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }

            if (lastPart) {
                break;
            }

            data = "";
            dataLength = "".length();
            chunkLength = '\r';
            position = -1;
            seed = 55;
            lastPart = true;
        }

        STRINGS = decoded;
    }

}
