/*
 * Models a solid dome-like shape whose local interior is the upper half (z ≥ 0) of an ellipsoid
 * with base radius `radius` in x-y and semi-axis `height` along z. Radius and height are stored
 * unscaled, and the shape's scale is applied when they are read back. Text lines
 * (`parse`/`serialize`), binary streams (`read`/`write`) and setters all change those fields.
 * After a load, `computeGeometry` rebuilds mesh counts and bounds through `SpheroidMeshBuilder`,
 * so the transform must be set first. The property methods expose radius, diameter, height and
 * base area as unit-bearing measures and map edits back onto the stored diameter or height.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Vector3dExt;

import annotations.NonNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Tuple3d;

public class SpheroidShape extends Item5 {


    /**
     * Same value that `getTypeId` returns.
     */
    public static final int TYPE_ID = 3414;

    /**
     * Default is capped. `parse` resets to true, so a text record without the uncapped flag line
     * loads as capped.
     */
    protected boolean capped = true;
    /**
     * Unscaled base radius. Setters that take a diameter store half of it here.
     */
    protected float radius = 0.0f / 1.0f ;
    protected float height = 0.0f / 1.0f ;
    protected int vertexCount;
    protected int triangleCount;
    /**
     * Set only by `computeGeometry` when the world bounds are valid, and returned by
     * `getMassFactor`.
     */
    protected float boundingRadius;
    /**
     * Equal to the literal segment count that every `SpheroidMeshBuilder` call here passes.
     */
    protected static final int SLICES = 24;
    protected static final int DIMENSIONS = 2;
    private static final String[] strings;

    public float getDiameter(boolean unscaled) {
        // With `unscaled` false the stored size is multiplied by the shape scale, e.g. radius 1
        // and scale 2 give 4.
        return 2.0f * this.radius * (unscaled ? 1.0f : this.getScale());
    }

    public float getHeight(boolean unscaled) {
        return this.height * (unscaled ? 1.0f : this.getScale());
    }

    public void setDiameter(double diameter) {
        this.radius = (float)(0.5 * diameter);
    }

    public void setHeight(double height) {
        this.height = (float)height;
    }

    public void setRadius(double radius) {
        this.radius = (float)radius;
    }

    /**
     * Area of the circular base of the current diameter, pi r squared. For example, diameter 2
     * gives r = 1 and area 3.14159.
     */
    public float getArea(boolean unscaled) {
        final float r = this.getDiameter(unscaled) / 2.0f;
        return (float)(3.141592653589793 * r * r);
    }

    public void setValueRef2(final float valueRef2, final boolean b) {
        // When `b` is false the value is taken as already scaled and divided by the scale, so the
        // field stays unscaled. For example, 4 at scale 2 stores radius 2.
        this.setRadius(b ? (double)valueRef2 : (double)(valueRef2 / this.getScale()));
    }

    private Measure<KeyStroke2> getHeightMeasure(final boolean b) {
        return PreferenceRegistry.createPivotBinding(this.getHeight(b));
    }

    public Measure<KeyStroke2> getDiameterMeasure(final boolean b) {
        return PreferenceRegistry.createPivotBinding(this.getDiameter(b));
    }

    public Measure<KeyStroke2> getAreaMeasure(final boolean b) {
        // Built directly in square metres rather than through the pivot binding used for lengths.
        return new Measure(AreaUnit.METRE2, this.getArea(b));
    }

    public void setHeightValue(final float valueRef, final boolean b) {
        this.setHeight(b ? ((double)valueRef) : ((double)(valueRef / this.getScale())));
    }

    public void setValueRef(final float valueRef, final boolean b) {
        // Same scale rule as `setValueRef2`, but the value is a diameter. For example, 4 at scale
        // 2 stores diameter 2, so radius 1.
        this.setDiameter(b ? ((double)valueRef) : ((double)(valueRef / this.getScale())));
    }

    public ArrayList<Point3fExt> getPoints() {
        return null;
    }

    @Override
    public int getControlPointCount() {
        return 0;
    }

    @Override
    public Point3fExt getControlPoint(final int n, final boolean b) {
        return null;
    }

    @Override
    public void rebuild() {
        this.updateGeometry(true);
    }

    public void updateGeometry(final boolean b) {
        this.computeGeometry();
        this.refresh(true);
    }

    public SpheroidShape() {
    }

    /**
     * Unlike the no-argument constructor, this one assigns id 0 and applies the defaults.
     */
    public SpheroidShape(final AppContext2 appContext2, final Material3 material3) {
        super(appContext2, material3);
        this.setId(0L, false);
        this.initDefaults();
    }

    @Override
    public void attach(final AppContext2 appContext2, final Material3 material3) {
        // `initDefaults` runs after the superclass attach, so auto-update is off for attached
        // shapes too.
        super.attach(appContext2, material3);
        this.initDefaults();
    }

    @Override
    public boolean isPathBased() {
        return false;
    }

    @Override
    public void initDefaults() {
        this.setAutoUpdate(false);
    }

    @Override
    public void computeGeometry() {
        final Transform transform = this.getTransform();
        if (transform == null) {
            return;
        }
        final SpheroidMeshBuilder spheroidMeshBuilder = new SpheroidMeshBuilder(this.radius, this.height, 24, false);
        this.vertexCount = spheroidMeshBuilder.getVertexCount();
        this.triangleCount = spheroidMeshBuilder.getTriangleCount();
        final Point3fExt[] vertices = spheroidMeshBuilder.getVertices();
        // Both boxes are replaced on every call, so stale bounds from an earlier size never
        // linger.
        this.localBounds = new BoundingBox2();
        this.worldBounds = new BoundingBox2();
        if (vertices != null) {
            // local bounds take the raw vertices, world bounds the transformed copies
            for (final Point3fExt vertex : vertices) {
                this.localBounds.add((Tuple3)vertex);
                final Point3fExt transformed = new Point3fExt(vertex);
                transform.transform(transformed);
                this.worldBounds.add((Tuple3)transformed);
            }
        }
        if (this.worldBounds.isValid()) {
            // Uses the smaller of the x size and the larger of y and z, padded by 10% and scaled.
            // For example, local sizes 2, 2, 1 at scale 1 give 1.1 × min(2, 2) = 2.2. If the box
            // is invalid, the previous value is kept.
            this.boundingRadius = 1.1f * this.getScale() * (float)Math.min(this.localBounds.getSizeX(), Math.max(this.localBounds.getSizeY(), this.localBounds.getSizeZ()));
        }
        this.onGeometryChanged();
    }

    @Override
    public Object createDescriptor() {
        final ArrayList<Object> list = new ArrayList<Object>();
        // Passes true as the last builder flag, as `buildMesh` does, whereas `computeGeometry`
        // passes false.
        final SpheroidMeshBuilder spheroidMeshBuilder = new SpheroidMeshBuilder(this.radius, this.height, 24, true);
        if (spheroidMeshBuilder.getPrimary() != null) {
            list.add(spheroidMeshBuilder.getPrimary());
        }
        return list;
    }

    @Override
    public void parse(final List<String> list, final Context2 context2) {
        this.radius = 0.0f;
        this.height = 0.0f;
        this.capped = true;
        final Transform transform = new Transform();
        transform.setIdentity();
        for (final String s : list) {
            // Each line is split on a separator, and a value is taken only when the split yields
            // exactly two parts. A key whose value is blank or missing makes `parseInt` or
            // `parseFloat` throw `NumberFormatException`, which propagates to the caller.
            final String[] split = s.split(SpheroidShape.strings[29]);
            final String s2 = split[0];
            String trim = "";
            if (split.length == 2) {
                trim = split[1].trim();
            }
            if (s2.equals(SpheroidShape.strings[10])) {
                if (Integer.parseInt(trim.trim()) == 0) {
                    // Only an integer value of 0 clears the cap. The shape is not recalculated or
                    // re-treed here because `computeGeometry` and `refresh` run once after the
                    // loop.
                    this.setCappedAndRefresh(false, false, false);
                }
            } else if (s2.equals(SpheroidShape.strings[14]) || s2.equals(SpheroidShape.strings[11])
                    || s2.equals(SpheroidShape.strings[8]) || s2.equals(SpheroidShape.strings[18])) {
                // Four different keys all feed the same transform, which starts as identity, so
                // the order of these lines decides how the tokens accumulate.
                CoordTransform.applyTokens(split, transform);
            } else if (s2.equals(SpheroidShape.strings[5])) {
                // The value is halved into the radius, matching `serialize`, which writes twice
                // the radius.
                this.radius = Float.parseFloat(trim.trim()) * 0.5f;
            } else if (s2.equals(SpheroidShape.strings[2])) {
                this.height = Float.parseFloat(trim.trim());
            }
        }
        // The transform must be in place before `computeGeometry`, which returns early without
        // one.
        this.setTransform(transform);
        this.computeGeometry();
        this.refresh(true);
    }

    @Override
    public List<String> serialize() {
        // Transform lines come first, then diameter and height. The uncapped flag is written only
        // when false, relying on `parse` defaulting to capped.
        final List<String> list = CoordTransform.toLines(this.getWorldTransform());
        list.add(SpheroidShape.strings[7] + 2.0f * this.radius);
        list.add(SpheroidShape.strings[13] + this.height);
        if (!this.capped) {
            list.add(SpheroidShape.strings[21]);
        }
        return list;
    }

    @Override
    public void resetState() {
    }

    @Override
    public boolean canManipulate(final Manipulator stData2, final RenderContext renderContext) {
        // Allows manipulation when there is no manipulator or when it is not interactive.
        return stData2 == null || !stData2.isInteractive();
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public double distance(final double n, final double n2, final double n3) {
        if (!this.isActive()) {
            // Inactive shapes report a very large distance so they lose any nearest-shape
            // comparison.
            return 1.0E10;
        }
        final Point3fExt point3fExt = new Point3fExt((float)n, (float)n2, (float)n3);
        // The query point is mapped into local space, where the dome sits on z = 0 with its axis
        // along +z.
        this.getInverseTransform().transform(point3fExt);
        final double n4 = point3fExt.x * point3fExt.x + point3fExt.y * point3fExt.y;
        if (point3fExt.z < 0.0f) {
            // Below the base plane, the result is the distance to the base disc, which is zero
            // inside the rim. For example, radius 1 and local point (2, 0, −1) give sqrt(1 + 1) ≈
            // 1.414 times the scale.
            final float max = Math.max((float)Math.sqrt(n4) - this.radius, 0.0f);
            return this.getScale() * Math.sqrt(point3fExt.z * point3fExt.z + max * max);
        }
        // Points inside the half-ellipsoid get distance 0.
        if (n4 / (this.radius * this.radius) + point3fExt.z * point3fExt.z / (this.height * this.height) <= 1.0) {
            return this.getScale() * 0.0;
        }
        final double sqrt = Math.sqrt(n4 + point3fExt.z * point3fExt.z);
        final double pow = Math.pow(point3fExt.z / sqrt, 2.0);
        // Outside, it blends squared gaps to height and radius, weighted by how vertical the
        // direction is. For example, radius 1, height 2 and point (3, 0, 0) give weight 0 and (3 −
        // 1)² = 4, times the scale.
        return this.getScale() * (pow * Math.pow(sqrt - this.height, 2.0) + (1.0 - pow) * Math.pow(sqrt - this.radius, 2.0));
    }

    @Override
    public boolean contains(final double n, final double n2, final double n3) {
        if (!this.isActive()) {
            return false;
        }
        final Point3fExt point3fExt = new Point3fExt((float)n, (float)n2, (float)n3);
        this.getInverseTransform().transform(point3fExt);
        final double n4 = point3fExt.x * point3fExt.x + point3fExt.y * point3fExt.y;
        // True only for z ≥ 0 inside the ellipsoid. For example, radius 1, height 2 and local
        // (0.5, 0, 1) give 0.25 + 0.25 = 0.5 ≤ 1.
        return point3fExt.z >= 0.0f && n4 / (this.radius * this.radius) + point3fExt.z * point3fExt.z / (this.height * this.height) <= 1.0;
    }

    @Override
    public String getTypeName() {
        return SpheroidShape.strings[20];
    }

    @Override
    public String getDisplayName() {
        return this.getTypeName();
    }

    @Override
    public int getElementCountU() {
        // The U count is triangles and the V count is vertices, both cached by the last
        // `computeGeometry`.
        return this.triangleCount;
    }

    @Override
    public int getElementCountV() {
        return this.vertexCount;
    }

    @Override
    public int getRenderElementCountU() {
        return this.triangleCount;
    }

    @Override
    public int getRenderElementCountV() {
        return this.vertexCount;
    }

    @Override
    public int getTypeId() {
        return 3414;
    }

    public boolean isCapped() {
        return this.capped;
    }

    public void setCapped(final boolean capped) {
        this.capped = capped;
    }

    public void setCappedAndRefresh(final boolean b, final boolean b2, final boolean b3) {
        // Returns early when the cap state already matches, so no invalidation or refresh happens
        // on a no-op. `b2` requests shape recalculation and `b3` a tree rebuild.
        if (this.capped == b) {
            return;
        }
        this.setCapped(b);
        this.invalidate();
        if (b2) {
            this.update(RefreshMode.RECALCULATE_SHAPE, false);
        }
        if (b3) {
            this.rebuildTree(false);
        }
    }

    @Override
    public Stream<PropertyKey> propertyKeys() {
        // Appends every `ShapeProperty` value after the superclass keys.
        return Stream.concat(super.propertyKeys(), Stream.of(ShapeProperty.values()));
    }

    @Override
    public Object getProperty(final PropertyKey propertyKey) {
        final ShapeProperty shapeProperty = propertyKey.getAnnotation(ShapeProperty.class);
        if (shapeProperty == null) {
            return super.getProperty(propertyKey);
        }
        // All reads here use scaled values.
        final boolean b = false;
        switch (shapeProperty) {
            case RADIUS:
            case DIAMETER:
                // Radius is derived as the diameter measure scaled by 0.5, so both keys come from
                // one stored value.
                return this.getDiameterMeasure(b).scale((shapeProperty == ShapeProperty.RADIUS) ? 0.5 : 1.0);
            case HEIGHT:
                return this.getHeightMeasure(b);
            case AREAUV:
                return this.getAreaMeasure(b);
            default:
                Log.logger.error(SpheroidShape.strings[22] + this.getClass().getSimpleName() + SpheroidShape.strings[15] + propertyKey + "");
                return null;
        }
    }

    @Override
    public ComponentState2 getPropertyState(final PropertyKey propertyKey, final Object o) {
        final ShapeProperty shapeProperty = propertyKey.getAnnotation(ShapeProperty.class);
        if (shapeProperty == null) {
            return super.getPropertyState(propertyKey, o);
        }
        switch (shapeProperty) {
            case RADIUS:
            case HEIGHT:
            case AREAUV:
            case DIAMETER:
                // All four shape keys defer to the superclass state. Any other annotation value is
                // logged and made read-only.
                return super.getPropertyState(propertyKey, o);
            default:
                Log.logger.error(SpheroidShape.strings[3] + this.getClass().getSimpleName() + SpheroidShape.strings[25] + propertyKey + "");
                return ComponentState2.READ_ONLY;
        }
    }

    @Override
    public boolean setProperty(final PropertyKey propertyKey, final Object o, final boolean b) {
        final ShapeProperty shapeProperty = propertyKey.getAnnotation(ShapeProperty.class);
        if (shapeProperty == null) {
            return super.setProperty(propertyKey, o, b);
        }
        final boolean b2 = false;
        // The old value is captured before any change so the change event carries it.
        final Object property = this.getProperty(propertyKey);
        switch (shapeProperty) {
            case RADIUS:
            case DIAMETER: {
                final Measure of = Measure.of(o, UnitSystem.METRE);
                if (of == null) {
                    return false;
                }
                // The area is read before the diameter changes so the dependent area property can
                // be invalidated with its old value.
                final Measure<KeyStroke2> areaMeasure = this.getAreaMeasure(b2);
                // A radius input is doubled because `setValueRef` expects a diameter. For example,
                // 0.5 m radius stores diameter 1 m, scaled back by the current scale.
                this.setValueRef(((shapeProperty == ShapeProperty.RADIUS) ? 2 : 1) * of.convertTo(UnitSystem.METRE).floatValue(), b2);
                this.invalidateProperty(ShapeProperty.AREAUV, areaMeasure);
                break;
            }
            case HEIGHT: {
                final Measure of2 = Measure.of(o, UnitSystem.METRE);
                if (of2 == null) {
                    return false;
                }
                this.setHeightValue(of2.floatValue(), b2);
                break;
            }
            case AREAUV: {
                final Measure of3 = Measure.of(o, AreaUnit.METRE2);
                if (of3 == null) {
                    return false;
                }
                // Inverts pi r squared. For example, an area of 3.14159 gives radius 1 and
                // diameter 2.
                final double sqrt = Math.sqrt(of3.floatValue() / 3.141592653589793);
                final Measure<KeyStroke2> diameterMeasure = this.getDiameterMeasure(b2);
                this.setValueRef((float)sqrt * 2.0f, b2);
                // The old diameter is captured beforehand so its listeners see the previous value.
                this.invalidateProperty(ShapeProperty.DIAMETER, diameterMeasure);
                break;
            }
            default: {
                Log.logger.error(SpheroidShape.strings[22] + this.getClass().getSimpleName() + SpheroidShape.strings[28] + propertyKey + "");
                return false;
            }
        }
        // The event fires only when one of the shape cases stored a value. Failed conversions
        // return false before this line.
        this.firePropertyChange(propertyKey, property, true, b, b);
        return true;
    }

    @Override
    public Map<PropertyKey, String> getPropertyLabels() {
        final Map<PropertyKey, String> propertyLabels = super.getPropertyLabels();
        propertyLabels.put(ShapeProperty.RADIUS, LocalizedMessage.format(SpheroidShape.strings[0], new Object[0]));
        propertyLabels.put(ShapeProperty.HEIGHT, LocalizedMessage.format(SpheroidShape.strings[12], new Object[0]));
        propertyLabels.put(ShapeProperty.AREAUV, LocalizedMessage.format(SpheroidShape.strings[9], new Object[0]));
        return propertyLabels;
    }

    @Override
    public Map<PropertyKey, String> getPropertyTooltips() {
        final Map<PropertyKey, String> propertyInfo = super.getPropertyTooltips();
        this.putDescription(ShapeProperty.RADIUS, propertyInfo);
        this.putDescription(ShapeProperty.HEIGHT, propertyInfo);
        this.putDescription(ShapeProperty.AREAUV, propertyInfo);
        return propertyInfo;
    }

    @Override
    public int getDivisionCount() {
        return 5;
    }

    @Override
    public List<String> getDimensionLabels() {
        // Scaled radius and height are multiplied by 1000 for the label. For example, diameter 0.2
        // gives 100.
        final double n = this.getDiameter(false) * 0.5 * 1000.0;
        final double n2 = this.getHeight(false) * 1000.0f;
        final ArrayList<String> list = new ArrayList<String>();
        list.add(SpheroidShape.strings[24] + String.format(Locale.US, SpheroidShape.strings[26], n) + SpheroidShape.strings[4] + String.format(Locale.US, SpheroidShape.strings[17], n2));
        return list;
    }

    @Override
    protected Transform createDefaultTransform() {
        return TransformUtil.copyFlipMatrix4fAlt();
    }

    @Override
    public List<String> describe(final Matrix4dExt matrix4dExt, final String str, final String str2) {
        final List<String> list = new ArrayList<String>();
        list.add(SpheroidShape.strings[1] + ((str2 != null) ? (" " + str2) : ""));
        if (!CollectionUtil.isEmpty(this.getTags())) {
            list.add(SpheroidShape.strings[19] + ReportExporter.formatList(this.getTags()) + "");
        }
        // The position and rotation lines are formatted through the supplied matrix, and the
        // diameter and height lines through it as well.
        list.add(SpheroidShape.strings[23] + formatPosition(this.getOrigin(), matrix4dExt, null));
        list.add(SpheroidShape.strings[6] + formatRotation(matrix4dExt));
        list.add(SpheroidShape.strings[27] + ReportExporter.formatLength(this.getDiameter(false), matrix4dExt));
        list.add(SpheroidShape.strings[16] + ReportExporter.formatLength(this.getHeight(false), matrix4dExt));
        return list;
    }

    public Transform3D getBoundingTransform() {
        final Transform transform = this.getTransform();
        if (transform == null) {
            return null;
        }
        final Material2 material2 = new Material2(new Matrix4dExt(transform));
        // Shifts the frame up by half the scaled height so the box is centred on the middle of the
        // dome's height rather than its base.
        material2.translate((Tuple3d)material2.vector(0.0, 0.0, 0.5 * this.getHeight(false)));
        final BoundingBox2 boundingBox = this.computeBoundingBox(material2);
        if (boundingBox != null && boundingBox.isValid()) {
            final Point3dExt min = boundingBox.getMin();
            final Point3dExt max = boundingBox.getMax();
            // Each extent is clamped to `Settings4.minExtent`, so a flat or zero-size shape never
            // yields a zero scale.
            final double max2 = Math.max(max.x - min.x, Settings4.minExtent);
            final double max3 = Math.max(max.y - min.y, Settings4.minExtent);
            final double max4 = Math.max(max.z - min.z, Settings4.minExtent);
            final Transform3D boundingTransform = new Transform3D();
            boundingTransform.set(material2.getMatrix());
            boundingTransform.setScale(new Vector3dExt(max2, max3, max4));
            return boundingTransform;
        }
        return null;
    }

    @Override
    public void write(@NonNull final ExportOptions3 exportOptions3) {
        try {
            final DataOutputStream output = exportOptions3.getOutput();
            CoordTransform.writeTransform(this.getTransform(), output, exportOptions3.getFormat(), exportOptions3.getPrefix());
            // The field order is transform, diameter, height, cap flag. `read` consumes them in
            // exactly this order.
            output.writeFloat(this.radius * 2.0f);
            output.writeFloat(this.height);
            output.writeBoolean(this.capped);
        }
        catch (Exception ex) {
            // Write failures are logged at debug level and not rethrown, so the caller cannot tell
            // a partial record was written.
            Log.logger.debug(Log.describe(ex));
        }
    }

    @Override
    public boolean read(final DataInputStream dataInputStream, final String s, final String s2) {
        try {
            final Transform matrix = CoordTransform.readTransform(dataInputStream, false);
            // The stored float is a diameter, matching `write`, which writes twice the radius.
            this.setDiameter(dataInputStream.readFloat());
            this.setHeight(dataInputStream.readFloat());
            this.capped = dataInputStream.readBoolean();
            // The transform is applied only after all fields are read, so a stream that fails
            // midway returns false before the transform is replaced.
            this.setTransform(matrix);
            this.computeGeometry();
            this.refresh(true);
            return true;
        }
        catch (Exception ex) {
            Log.logger.debug(Log.describe(ex));
            return false;
        }
    }

    @Override
    public float getMassFactor() {
        return this.boundingRadius;
    }

    @Override
    public Mesh buildMesh(final boolean b, final boolean b2, final double startAngle, final int n, final double endAngle, final boolean b3, final boolean b4) {
        // Builds a fresh mesh on each call, with the current transform copied into it. The call
        // arguments do not change the result.
        final SpheroidMeshBuilder spheroidMeshBuilder = new SpheroidMeshBuilder(this.radius, this.height, 24, true);
        final Mesh build = spheroidMeshBuilder.build();
        build.setTransform(new Matrix4dExt(this.getTransform()));
        return build;
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    @Override
    public int getBufferSize() {
        // Two slots, matching the two floats that `writeTo` puts; the cap flag is not included.
        return 2;
    }

    @Override
    public boolean writeTo(final ByteBuffer byteBuffer) {
        // Writes the raw radius, not the diameter, unlike the stream and text formats.
        byteBuffer.putFloat(this.radius).putFloat(this.height);
        return true;
    }

    @Override
    public boolean isFlat() {
        return false;
    }

    // Decodes the string table from two encoded parts, chunk by chunk.
    static {
        final String[] decoded = new String[30];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 15;
        int pos = -1;
        int key = 79;
        boolean firstPart = true;
        while (true) {
            pos++;
            // Each pass copies `chunkLength` characters starting just after the previous length
            // character.
            final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Masks repeat every seven characters within a chunk.
                switch (index % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                // Each character is XORed with the current key combined with the positional mask.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // The character following a chunk gives the next chunk's length.
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first part is exhausted, decoding restarts on the second part with a new
            // key and starting length. After the second part it stops.
            if (!firstPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 10;
            pos = -1;
            key = 48;
            firstPart = false;
        }
        // Entries keep decoding order, which is the order the indexes above refer to.
        strings = decoded;
    }

}
