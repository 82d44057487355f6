/*
 * A bent tube (a swept section of a torus) in the scene model, stored as an inner radius, an outer
 * radius, a sweep angle and a flag for whether it is complete. Each change of these values is
 * followed by recalculate, which rebuilds the torus through TorusBuilder and caches the tube
 * radius, ring radius, end-face points and normals, volume, moment, render counts and bounds. The
 * cached values then drive the property reads, the point-in-shape and distance queries, the GPU
 * buffer and the reports. The same values move through a text line format (readLines/writeLines),
 * a binary stream (write/read) and an export format, and both readers end with recalculate.
 */
package unnamed;

import annotations.NonNull;
import app.bench.ClUtil;
import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point2;
import geometry.Point3fExt;
import geometry.Transform;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Takes its placement from the inherited transform. Its own geometry is kept in local units, and
 * the boolean on most accessors chooses between local units and units scaled by getScale().
 */
public class ElbowBend extends Entity2 {
    private static final int DIMENSION_COUNT = 3;
    public static final int TYPE_CODE = 3410;
    /**
     * Number of torus segments, set to 24 at the end of the static initializer and passed to
     * TorusBuilder in recalculate, getShapeDescriptor and buildMesh.
     */
    private static int segments;
    /**
     * When false, writeLines adds a flag line and buildMesh asks toMesh for a mesh built as not
     * complete.
     */
    protected boolean complete = true;
    protected float innerRadius = 0.0f;
    protected float outerRadius = 0.0f;
    protected float angle = 0.0f;
    /**
     * Cosine and sine of the angle reduced to [0, 2π), cached by recalculate for the sector test
     * in contains.
     */
    protected float cosAngle;
    protected float sinAngle;
    /**
     * Taken from the torus tube radius and ring radius in recalculate. They stay unset until
     * recalculate has run with a non-null transform.
     */
    protected float maxRadius;
    protected float midRadius;
    /**
     * Centres and normals of the two end faces (TorusBuilder start and end), used by distanceTo,
     * writeGpuData and the face properties.
     */
    protected Point3fExt startPointA = null;
    protected Normal startNormalA = null;
    protected Point3fExt startPointB = null;
    protected Normal startNormalB = null;
    /**
     * Mass and inertia from TorusBuilder, read back unscaled by getVolumeValue and getMomentValue.
     */
    protected float volumeValue;
    protected float momentValue;
    /**
     * TorusBuilder vertex and index counts. Both the render getters and the pick getters return
     * these same two counts.
     */
    protected int faceCountA = 0;
    protected int faceCountB = 0;
    /**
     * Estimate filled in by recalculate only when the transformed bounds are valid; otherwise the
     * previous value is kept.
     */
    protected float surfaceArea;
    /**
     * Lazily built lookup tables from enum ordinals to the case numbers used by the switches;
     * volatile so a built table is seen by other threads.
     */
    private static volatile int[] radiusEnumMap;
    private static volatile int[] propertyEnumMap;
    /**
     * String table filled once by the static initializer and indexed by fixed positions throughout
     * the class.
     */
    private static final String[] strings;

    /**
     * New entities start with id 0 and with the non-fixed default applied.
     */
    public ElbowBend(final AppContext3 appContext3, final Geometry2 geometry2) {
        super(appContext3, geometry2);
        this.setId(0L, false);
        this.initDefaults();
    }

    /**
     * Leaves every field at its declared default; init supplies the context and geometry
     * afterwards.
     */
    public ElbowBend() {
    }

    @Override
    public void init(final AppContext3 appContext3, final Geometry2 geometry2) {
        super.init(appContext3, geometry2);
        this.initDefaults();
    }

    public float getMaxRadius(final boolean b) {
        return this.scaleLength(this.maxRadius, b);
    }

    public float getMidRadius(final boolean b) {
        return this.scaleLength(this.midRadius, b);
    }

    public Point3fExt getStartPointA(final boolean b) {
        return this.scalePoint(this.startPointA, b);
    }

    public Point3fExt getStartPointB(final boolean b) {
        return this.scalePoint(this.startPointB, b);
    }

    public Normal getStartNormalA(final boolean b) {
        return this.scaleNormal(this.startNormalA, b);
    }

    public Normal getStartNormalB(final boolean b) {
        return this.scaleNormal(this.startNormalB, b);
    }

    /**
     * These raw setters store the value as given, with no clamping, no property events and no
     * recalculate, so callers must refresh afterwards.
     */
    public void setInnerRadiusRaw(final double n) {
        this.innerRadius = (float)n;
    }

    public void setOuterRadiusRaw(final double n) {
        this.outerRadius = (float)n;
    }

    public void setAngleRaw(final double n) {
        this.angle = (float)n;
    }

    public float getInnerRadius(final boolean b) {
        return this.scaleLength(this.innerRadius, b);
    }

    public float getOuterRadius(final boolean b) {
        return this.scaleLength(this.outerRadius, b);
    }

    public float getAngleValue() {
        return this.angle;
    }

    /**
     * Arc length of the centre line, from the sweep angle times the ring radius: an angle of π/2
     * with a ring radius of 2 gives about 3.14.
     */
    public float getLengthValue(final boolean b) {
        return this.getAngleValue() * this.getMidRadius(b);
    }

    /**
     * When b is false the input is divided by getScale(), so scale 2 and input 4 store 2. The
     * value is made positive, raised to Settings7.minRadius and capped at the current outer
     * radius: with outer 2.0, an input of -3 stores 2.0 when minRadius is below 3.
     */
    public void setInnerRadius(final double n, final boolean b) {
        final double minRadius = Settings7.minRadius;
        double n2;
        if (b) {
            n2 = n;
        }
        else {
            n2 = n / this.getScale();
        }
        this.innerRadius = (float)Math.min(Math.max(minRadius, Math.abs(n2)), this.outerRadius);
        this.firePropertyChanged(ElbowProperty.RADIUS_AVE, null);
        this.firePropertyChanged(ElbowProperty.RADIUS_TUBE, null);
    }

    /**
     * Mirrors setInnerRadius but is floored by the inner radius rather than capped: with inner
     * 1.0, an input of 0.5 stores 1.0. Neither setter recalculates, so the cached radii stay stale
     * until refresh.
     */
    public void setOuterRadius(double n, final boolean b) {
        if (!b) {
            n /= this.getScale();
        }
        this.outerRadius = (float)Math.max(Math.max(Settings7.minRadius, Math.abs(n)), this.innerRadius);
        this.firePropertyChanged(ElbowProperty.RADIUS_AVE, null);
        this.firePropertyChanged(ElbowProperty.RADIUS_TUBE, null);
    }

    /**
     * Negative angles are made positive and small ones are raised to Settings7.minAngle. Only the
     * face centre and normal events fire, because those are the cached values that depend on the
     * sweep.
     */
    public void setAngle(final double n) {
        this.angle = (float)Math.max(Settings7.minAngle, Math.abs(n));
        this.firePropertyChanged(ElbowProperty.CENTER_FACE1, null);
        this.firePropertyChanged(ElbowProperty.CENTER_FACE2, null);
        this.firePropertyChanged(ElbowProperty.NORMAL_FACE1, null);
        this.firePropertyChanged(ElbowProperty.NORMAL_FACE2, null);
    }

    @Override
    public Point3fExt getVertex(final int n, final boolean b) {
        return null;
    }

    @Override
    public int getPointCount() {
        return 0;
    }

    @Override
    public void rebuild() {
        this.refresh(true);
    }

    /**
     * Invalidates, recalculates the cached geometry from the current fields, and then marks the
     * entity changed.
     */
    public void refresh(final boolean b) {
        this.invalidate();
        this.recalculate();
        this.markChanged(true);
    }

    @Override
    public Stream<PropertyKey> propertyKeys() {
        // Adds every ElbowProperty to the inherited keys, so callers see both sets.
        return Stream.concat(super.propertyKeys(), Stream.of(ElbowProperty.values()));
    }

    @Override
    @Deprecated
    public String describeProperty(final PropertyKey key, final ReportWriter reportWriter) {
        // With the debug flag set, the mapped radius and angle cases show the raw value; otherwise
        // they show the formatted text. Face centres and normals are always formatted, and an
        // unmapped case such as the tube radius keeps the first table string.
        final boolean b = VoxelGridBuilder.isDebug();
        final ElbowProperty elbowProperty = key.unwrap(ElbowProperty.class);
        if (elbowProperty == null) {
            return super.describeProperty(key, reportWriter);
        }
        String s = unnamed.ElbowBend.strings[0];
        switch (getRadiusEnumMap()[elbowProperty.ordinal()]) {
            case 1:
            case 2:
            case 3:
            case 5:
                s = Objects.toString(this.getPropertyValue(elbowProperty));
                if (!b) {
                    s = this.formatProperty(elbowProperty);
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                s = this.formatProperty(elbowProperty);
                break;
        }
        return reportWriter.line(key.toString(), s);
    }

    @Override
    public Object getPropertyValue(final PropertyKey propertyKey) {
        // Every read uses b = false, so the values returned are passed through the scaling
        // accessors rather than taken raw.
        final boolean b = false;
        // Only the diameter (twice the tube radius) and the length are answered here. Other
        // ElbowMeasure keys go on to the ElbowProperty lookup and, when they do not unwrap to one,
        // to the superclass.
        final ElbowMeasure elbowMeasure = propertyKey.unwrap(ElbowMeasure.class);
        if (elbowMeasure != null) {
            switch (getPropertyEnumMap()[elbowMeasure.ordinal()]) {
                case 1: {
                    return UnitRegistry.createPivotY(2.0f * this.getMaxRadius(b));
                }
                case 3: {
                    return UnitRegistry.createPivotY(this.getLengthValue(b));
                }
            }
        }
        final ElbowProperty elbowProperty = propertyKey.unwrap(ElbowProperty.class);
        if (elbowProperty == null) {
            return super.getPropertyValue(propertyKey);
        }
        // Cases 1 to 9 follow getRadiusEnumMap: inner, outer, ring (ave), tube, angle, then the
        // two face centres and two face normals. An ordinal left unmapped is 0 and falls to the
        // logged default.
        switch (getRadiusEnumMap()[elbowProperty.ordinal()]) {
            case 1: {
                return UnitRegistry.createPivotY(this.getInnerRadius(b));
            }
            case 2: {
                return UnitRegistry.createPivotY(this.getOuterRadius(b));
            }
            case 3: {
                return UnitRegistry.createPivotY(this.getMidRadius(b));
            }
            case 4: {
                return UnitRegistry.createPivotY(this.getMaxRadius(b));
            }
            case 5: {
                return UnitRegistry.createPivotW(this.getAngleValue());
            }
            case 6: {
                return this.getStartPointA(b);
            }
            case 7: {
                return this.getStartPointB(b);
            }
            case 8: {
                return this.getStartNormalA(b);
            }
            case 9: {
                return this.getStartNormalB(b);
            }
            default: {
                Log.Logs.error(unnamed.ElbowBend.strings[14] + this.getClass().getSimpleName() + unnamed.ElbowBend.strings[20] + propertyKey + "");
                return null;
            }
        }
    }

    @Override
    public boolean setPropertyValue(final PropertyKey propertyKey, final Object o, final boolean b) {
        // The accepted value must be of type Debug with a length dimension for the radii or an
        // angle dimension for the angle. It is converted to metres or radians and given to the
        // clamping setters with b3 = false, so it is divided by the scale.
        final boolean b2 = VoxelGridBuilder.isDebug();
        final ElbowProperty elbowProperty = propertyKey.unwrap(ElbowProperty.class);
        if (elbowProperty == null) {
            return super.setPropertyValue(propertyKey, o, b);
        }
        final boolean b3 = false;
        // The old value is read before the change so it can be sent with the notification.
        final Object a = this.getPropertyValue(propertyKey);
        switch (getRadiusEnumMap()[elbowProperty.ordinal()]) {
            case 1: {
                if (!(o instanceof Debug)) {
                    return false;
                }
                if (!((Debug)o).hasDimension(Formatter.LENGTH)) {
                    return false;
                }
                // The setter runs before the flag check, so the field is already changed when
                // false is returned here; the notification is reached only when the debug flag is
                // set.
                this.setInnerRadius(((Debug)o).toLength(LengthUnit2.METRE).doubleValue(), b3);
                if (!b2) {
                    return false;
                }
                break;
            }
            case 2: {
                if (!(o instanceof Debug)) {
                    return false;
                }
                if (!((Debug)o).hasDimension(Formatter.LENGTH)) {
                    return false;
                }
                this.setOuterRadius(((Debug)o).toLength(LengthUnit2.METRE).doubleValue(), b3);
                if (!b2) {
                    return false;
                }
                break;
            }
            case 5: {
                if (!(o instanceof Debug)) {
                    return false;
                }
                if (!((Debug)o).hasDimension(Formatter.ANGLE)) {
                    return false;
                }
                this.setAngle(((Debug)o).toAngle(AngleUnit.RADIAN).doubleValue());
                if (!b2) {
                    return false;
                }
                break;
            }
            default: {
                Log.Logs.error(unnamed.ElbowBend.strings[33] + this.getClass().getSimpleName() + unnamed.ElbowBend.strings[10] + propertyKey + "");
                return false;
            }
        }
        // Only cases 1, 2 and 5 get here; every other property is rejected, which matches
        // getAccessLevel.
        this.notifyPropertyChange(propertyKey, a, true, b, b);
        return true;
    }

    @Override
    public AccessLevel getAccessLevel(final PropertyKey key, final Object o) {
        final ElbowProperty elbowProperty = key.unwrap(ElbowProperty.class);
        if (elbowProperty != null) {
            // Inner radius, outer radius and angle are editable unless the entity is read-only;
            // every derived property is always read-only.
            final AccessLevel accessLevel = this.isReadOnly() ? AccessLevel.READ_ONLY : AccessLevel.ENABLED;
            switch (getRadiusEnumMap()[elbowProperty.ordinal()]) {
                case 1:
                case 2:
                case 5: {
                    return accessLevel;
                }
                default: {
                    return AccessLevel.READ_ONLY;
                }
            }
        }
        return super.getAccessLevel(key, o);
    }

    @Override
    public boolean isFixedByDefault() {
        return false;
    }

    @Override
    public void initDefaults() {
        this.setFixed(false);
    }

    public void recalculate() {
        // The quiet flag changes only how the bounds loop starts.
        final boolean b = VoxelGridBuilder.isQuiet();
        final Transform transform = this.getTransform();
        // Without a transform nothing is cached, so the radii, face data and counts keep their
        // previous values.
        if (transform == null) {
            return;
        }
        // The sweep is reduced to [0, 2π) before building: -π/2 becomes about 4.712. The same
        // reduction appears in buildMesh and distanceTo.
        double n = this.angle % 6.283185307179586;
        if (n < 0.0) {
            n += 6.283185307179586;
        }
        this.cosAngle = (float)Math.cos(n);
        this.sinAngle = (float)Math.sin(n);
        final TorusData buildTorus = TorusBuilder.buildTorus((float)n, this.innerRadius, this.outerRadius, unnamed.ElbowBend.segments, 0.1308997f);
        this.maxRadius = buildTorus.tubeRadius;
        this.midRadius = buildTorus.ringRadius;
        this.faceCountA = buildTorus.vertexCount;
        this.faceCountB = buildTorus.indexCount;
        this.startPointA = buildTorus.startPos;
        this.startNormalA = buildTorus.startNormal;
        this.startPointB = buildTorus.endPos;
        this.startNormalB = buildTorus.endNormal;
        this.volumeValue = buildTorus.mass;
        this.momentValue = buildTorus.inertia;
        // Fresh boxes are made on each pass: bounds holds the local positions and
        // transformedBounds holds copies moved by the transform, so the stored positions stay
        // untransformed.
        this.bounds = new BoundingBox2();
        this.transformedBounds = new BoundingBox2();
        if (buildTorus.positions != null) {
            final Point3fExt[] positions = buildTorus.positions;
            int index = 0;
            // with the flag set, the first position is taken before the bounds check
            boolean skipCheck = b;
            while (skipCheck || index < positions.length) {
                skipCheck = false;
                final Point3fExt point3fExt = positions[index];
                this.bounds.add((Point2)point3fExt);
                final Point3fExt point3fExt2 = new Point3fExt(point3fExt);
                transform.transform(point3fExt2);
                this.transformedBounds.add((Point2)point3fExt2);
                ++index;
            }
        }
        if (this.transformedBounds.isValid()) {
            // Width 2, height 3, depth 1 and scale 1 give 1.1 × min(2, max(3, 1)) = 2.2.
            this.surfaceArea = 1.1f * this.getScale() * (float)Math.min(this.bounds.getWidth(), Math.max(this.bounds.getHeight(), this.bounds.getDepth()));
        }
        this.updateBounds();
    }

    @Override
    public Object getShapeDescriptor() {
        // Uses the raw local radii and angle, without reducing the angle as recalculate does.
        return Builder.elbowDescriptor(this.innerRadius, this.outerRadius, this.angle, unnamed.ElbowBend.segments, this.complete);
    }

    @Override
    public Point3fExt[] getVertices(final int n, final boolean b) {
        return null;
    }

    @Override
    public ArrayList<Point3fExt> getVertexList(final int n, final boolean b) {
        return null;
    }

    @Override
    public float getSurfaceArea() {
        return this.surfaceArea;
    }

    @Override
    public void paint(final Context context, final Graphics2D graphics2D) {
        super.paint(context, graphics2D);
    }

    @Override
    public void readLines(final List<String> list, final Locator2 locator2) {
        final boolean b = VoxelGridBuilder.isDebug();
        // Values start at zero, so a key missing from the lines leaves that field at 0. The
        // complete flag is not reset and changes only when its line is present.
        this.innerRadius = 0.0f;
        this.outerRadius = 0.0f;
        this.angle = 0.0f;
        // The transform starts as identity and collects each matched transform line before it is
        // applied once after the loop.
        final Transform transform = new Transform();
        transform.setIdentity();
        final Iterator<String> iterator = list.iterator();
        // without the flag, the first line is read before checking for more
        boolean skipCheck = !b;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            // The first token names the key. A value is used only when the split gives exactly two
            // tokens, and it is blanked again when the debug flag is off.
            final String[] split = iterator.next().split(unnamed.ElbowBend.strings[13]);
            final String name = split[0];
            String s;
            if (split.length == 2) {
                s = split[1];
                if (!b) {
                    s = "";
                }
            }
            else {
                s = "";
            }
            // keys are matched by hash first, then by exact text:
            // 0 = transform line, 1 = inner radius, 2 = outer radius, 3 = angle, 4 = complete flag
            int action = -1;
            switch (name.hashCode()) {
                case -1080687544: {
                    if (name.equals(unnamed.ElbowBend.strings[1])) {
                        action = 4;
                    }
                    break;
                }
                case -656682698: {
                    if (name.equals(unnamed.ElbowBend.strings[19])) {
                        action = 1;
                    }
                    break;
                }
                case -392480883: {
                    if (name.equals(unnamed.ElbowBend.strings[32])) {
                        action = 2;
                    }
                    break;
                }
                case 62423219: {
                    if (name.equals(unnamed.ElbowBend.strings[30])) {
                        action = 3;
                    }
                    break;
                }
                case 312313489: {
                    if (name.equals(unnamed.ElbowBend.strings[9])) {
                        action = 0;
                    }
                    break;
                }
                case 1944420249: {
                    if (name.equals(unnamed.ElbowBend.strings[24])) {
                        action = 0;
                    }
                    break;
                }
                case 1944420250: {
                    if (name.equals(unnamed.ElbowBend.strings[2])) {
                        action = 0;
                    }
                    break;
                }
                case 1944420251: {
                    if (name.equals(unnamed.ElbowBend.strings[8])) {
                        action = 0;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // without the flag, each matched action falls through to the following ones
            switch (action) {
                case 0:
                    ArrayUtil.parseTransformLine(split, transform);
                    if (b) {
                        break;
                    }
                case 1:
                    this.innerRadius = Float.parseFloat(s.trim());
                    if (b) {
                        break;
                    }
                case 2:
                    this.outerRadius = Float.parseFloat(s.trim());
                    if (b) {
                        break;
                    }
                case 3:
                    this.angle = Float.parseFloat(s.trim());
                    if (b) {
                        break;
                    }
                case 4:
                    // A value of 0 clears the complete flag and any other integer sets it; a
                    // non-numeric value throws from parseInt.
                    if (Integer.parseInt(s.trim()) == 0) {
                        this.setComplete(false);
                        if (b) {
                            break;
                        }
                    }
                    this.setComplete(true);
                    break;
                default:
                    break;
            }
        }
        // The transform is applied before recalculate, which needs it to build the bounds.
        this.setTransform(transform);
        this.recalculate();
        this.markChanged(true);
    }

    @Override
    public List<String> writeLines() {
        // Starts from the world transform lines and appends the three geometry values in local
        // units. The complete-flag line is written only for an incomplete bend, so readLines keeps
        // its current flag when that line is absent.
        final List<String> lines = ArrayUtil.transformLines(this.getWorldTransform());
        lines.add(unnamed.ElbowBend.strings[23] + this.innerRadius);
        lines.add(unnamed.ElbowBend.strings[6] + this.outerRadius);
        lines.add(unnamed.ElbowBend.strings[17] + this.angle);
        if (!this.complete) {
            lines.add(unnamed.ElbowBend.strings[21]);
        }
        return lines;
    }

    @Override
    public void resetState() {
    }

    @Override
    public boolean canEdit(final DimensionOverlay dimensionOverlay, final Context context) {
        // Editing is refused only while an overlay is applying a transform.
        return dimensionOverlay == null || !dimensionOverlay.isTransforming();
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public boolean contains(final double x, final double y, final double z) {
        if (!this.isVisible()) {
            return false;
        }
        // The point is moved into the local frame, where the ring lies in the x-y plane around the
        // origin and z runs across the tube.
        final Transform i = this.getInverseWorldTransform();
        final double c4 = ArrayUtil.transformedZ(x, y, z, 1.0, i);
        // Quick rejection: a point farther than the tube radius from the ring plane cannot be
        // inside.
        if (Math.abs(c4) > this.maxRadius) {
            return false;
        }
        final double c = ArrayUtil.transformedX(x, y, z, 1.0, i);
        final double c5 = ArrayUtil.transformedY(x, y, z, 1.0, i);
        final double sqrt = Math.sqrt(c * c + c5 * c5);
        final double n = c / sqrt;
        final double n2 = c5 / sqrt;
        // Sector test on the unit direction (n, n2). For sweeps of up to π (sin ≥ 0), the point
        // needs y ≥ 0 and a cosine of at least cos(angle). For larger sweeps, only the region with
        // y < 0 and a cosine above cos(angle) is outside.
        if (this.sinAngle >= 0.0f) {
            if (n2 < 0.0 || n < this.cosAngle) {
                return false;
            }
        }
        else if (n2 < 0.0 && n > this.cosAngle) {
            return false;
        }
        // Since (n, n2) is the unit direction, n3 is the radial distance sqrt(x² + y²). The torus
        // test then checks (r − ring)² + z² ≤ tube²: ring 5, tube 1 and point (5.5, 0, 0.5) give
        // 0.25 + 0.25 ≤ 1, so the point is inside.
        final double n3 = c * n + c5 * n2;
        return (n3 - this.midRadius) * (n3 - this.midRadius) + c4 * c4 <= this.maxRadius * this.maxRadius;
    }

    @Override
    public double distanceTo(final double n, final double n2, final double n3) {
        final Point3fExt point3fExt = new Point3fExt((float)n, (float)n2, (float)n3);
        final boolean b = VoxelGridBuilder.isQuiet();
        final Transform i = this.getInverseWorldTransform();
        i.transform(point3fExt);
        final float n4 = (float)Math.sqrt(point3fExt.x * point3fExt.x + point3fExt.y * point3fExt.y);
        final float n5 = point3fExt.x / n4;
        final float n6 = point3fExt.y / n4;
        // The polar angle of the local point is rebuilt from acos of the cosine, with its sign
        // taken from y, and is then wrapped into [0, 2π].
        double n7 = Math.acos(n5);
        if (n6 < 0.0f) {
            n7 = -n7;
        }
        if (n7 < 0.0) {
            n7 += 6.283185307179586;
        }
        if (n7 > 6.283185307179586) {
            n7 -= 6.283185307179586;
        }
        // The sweep limit is reduced the same way, so the polar angle and the limit are compared
        // in the same range.
        float maxAngle = this.angle % 6.2831855f;
        if (maxAngle < 0.0f) {
            maxAngle = (float)(maxAngle + 6.283185307179586);
        }
        float n8;
        // Inside the sweep, the distance is measured to the ring centre-line point at the same
        // polar angle, minus the tube radius, so points inside the tube come out negative. With
        // the quiet flag set, this result is not returned and the end-face cases below are used
        // instead.
        if (n7 >= 0.0 && n7 <= maxAngle) {
            n8 = (float)VectorMath.distance((Point2)point3fExt, (Point2)new Point3fExt(this.midRadius * n5, this.midRadius * n6, 0.0f)) - this.maxRadius;
            if (!b) {
                return this.getScale() * n8;
            }
        }
        Normal normal;
        Point3fExt point3fExt2;
        // Outside the sweep, the end face is chosen by the sign of the polar angle, and the point
        // is projected onto that face's plane.
        if (n7 < 0.0) {
            normal = this.startNormalA;
            point3fExt2 = this.startPointA;
        }
        else {
            normal = this.startNormalB;
            point3fExt2 = this.startPointB;
        }
        final Point3fExt a = VectorMath.projectOntoPlane(point3fExt, point3fExt2, normal, false);
        // A projection that falls within the tube radius of the face centre gives the distance
        // straight to the plane.
        if (VectorMath.distance((Point2)a, (Point2)point3fExt2) <= this.maxRadius) {
            n8 = (float)VectorMath.distance((Point2)a, (Point2)point3fExt);
            if (!b) {
                return this.getScale() * n8;
            }
        }
        // Otherwise the nearest candidate is on the face rim, along the direction from the face
        // centre to the projection, at one tube radius from the centre.
        final Normal normal2 = new Normal(a.x - point3fExt2.x, a.y - point3fExt2.y, a.z - point3fExt2.z);
        normal2.normalize();
        n8 = (float)VectorMath.distance((Point2)new Point3fExt(point3fExt2.x + this.maxRadius * normal2.x, point3fExt2.y + this.maxRadius * normal2.y, point3fExt2.z + this.maxRadius * normal2.z), (Point2)point3fExt);
        return this.getScale() * n8;
    }

    @Override
    public String getTypeName() {
        return unnamed.ElbowBend.strings[11];
    }

    @Override
    public int getRenderVertexCount() {
        return this.faceCountA;
    }

    @Override
    public int getRenderIndexCount() {
        return this.faceCountB;
    }

    @Override
    public int getPickVertexCount() {
        return this.faceCountA;
    }

    @Override
    public int getPickIndexCount() {
        return this.faceCountB;
    }

    @Override
    public int getTypeCode() {
        return unnamed.ElbowBend.TYPE_CODE;
    }

    public boolean isComplete() {
        return this.complete;
    }

    private StringListStore customOptions;

    /** The store of options and messages of the primitive the bend was made from; null when none. */
    public StringListStore getCustomOptions() {
        return customOptions;
    }

    public void setCustomOptions(final StringListStore customOptions) {
        this.customOptions = customOptions;
    }

    public void setComplete(final boolean complete) {
        // Setting the same value again does nothing, so no invalidation happens.
        // setCompleteAndUpdate follows the same rule and can also request a shape recalculation
        // and a repaint.
        if (this.complete == complete) {
            return;
        }
        this.complete = complete;
        this.invalidate();
    }

    public void setCompleteAndUpdate(final boolean complete, final boolean b, final boolean b2) {
        if (this.complete == complete) {
            return;
        }
        this.complete = complete;
        this.invalidate();
        if (b) {
            this.requestUpdate(ChangeType.RECALCULATE_SHAPE, false);
        }
        if (b2) {
            this.repaint(false);
        }
    }

    @Override
    public Map<PropertyKey, String> getPropertyLabels() {
        final Map<PropertyKey, String> labels = super.getPropertyLabels();
        // Labels are given only to the three editable properties; the derived ones keep whatever
        // the superclass supplies.
        labels.put((PropertyKey) ElbowProperty.RADIUS_OUTER, LocalizedString.format(unnamed.ElbowBend.strings[18], new Object[0]));
        labels.put((PropertyKey) ElbowProperty.RADIUS_INNER, LocalizedString.format(unnamed.ElbowBend.strings[12], new Object[0]));
        labels.put((PropertyKey) ElbowProperty.ANGLE, LocalizedString.format(unnamed.ElbowBend.strings[25], new Object[0]));
        return labels;
    }

    @Override
    public Map<PropertyKey, String> getPropertyTooltips() {
        final Map<PropertyKey, String> tooltips = super.getPropertyTooltips();
        this.putTooltip(ElbowProperty.RADIUS_OUTER, tooltips);
        this.putTooltip(ElbowProperty.RADIUS_INNER, tooltips);
        this.putTooltip(ElbowProperty.ANGLE, tooltips);
        return tooltips;
    }

    @Override
    protected Transform createDefaultTransform() {
        return TransformUtils.defaultTransform();
    }

    @Override
    public List<String> exportLines(final Matrix4dExt matrix4dExt, final String title, final String suffix) {
        final List<String> list = new ArrayList<>();
        // The header carries the optional suffix. The tag line is added only when tags exist,
        // followed by the origin and rotation, the two radii scaled through the matrix, and the
        // angle.
        list.add(unnamed.ElbowBend.strings[27] + ((suffix != null) ? (" " + suffix) : ""));
        if (!CollectionUtil.isEmpty(this.getTags())) {
            list.add(unnamed.ElbowBend.strings[4] + FileExporter2.formatList(this.getTags()) + "");
        }
        list.add(unnamed.ElbowBend.strings[29] + this.formatPoint(this.getOrigin(), matrix4dExt, null));
        list.add(unnamed.ElbowBend.strings[3] + this.formatRotation(matrix4dExt));
        list.add(unnamed.ElbowBend.strings[7] + FileExporter2.formatScaledBy(this.getInnerRadius(false), matrix4dExt));
        list.add(unnamed.ElbowBend.strings[15] + FileExporter2.formatScaledBy(this.getOuterRadius(false), matrix4dExt));
        list.add(unnamed.ElbowBend.strings[22] + FileExporter2.formatScaled(this.getAngleValue()));
        return list;
    }

    @Override
    public Mesh buildMesh(final boolean b, final boolean b2, final double n, final int n2, final double n3, final boolean b3, final boolean b4) {
        // Builds a new torus from the current fields instead of the cached results, applies the
        // complete flag, and moves the mesh into world space with the world transform.
        double n4 = this.angle % 6.283185307179586;
        if (n4 < 0.0) {
            n4 += 6.283185307179586;
        }
        final Mesh mesh = TorusBuilder.buildTorus((float)n4, this.innerRadius, this.outerRadius, unnamed.ElbowBend.segments, 0.1308997f).toMesh(this.complete);
        mesh.applyMatrix(new Matrix4dExt(this.getWorldTransform()));
        return mesh;
    }

    @Override
    public boolean hasMesh() {
        return true;
    }

    public List<Point3fExt> getRingPoints() {
        final Transform worldTransform = this.getWorldTransform();
        // The ring points come back in reverse order, and each point is then moved in place into
        // world space when a world transform exists.
        final List<Point3fExt> ringPoints = TorusBuilder.ringPoints(this.angle, this.innerRadius, this.outerRadius, 0.1308997f);
        final List<Point3fExt> reversed = new ArrayList<>();
        final int size = ringPoints.size();
        final boolean b = VoxelGridBuilder.isQuiet();
        int i = 0;
        // with the flag set, the first element is taken before the bounds check
        boolean skipCheck = b;
        while (skipCheck || i < size) {
            skipCheck = false;
            reversed.add(ringPoints.get(size - 1 - i));
            ++i;
        }
        if (worldTransform != null) {
            final Iterator<Point3fExt> iterator = reversed.iterator();
            skipCheck = b;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                worldTransform.transform(iterator.next());
            }
        }
        return reversed;
    }

    /**
     * n picks a cyclic order for the projector axes passed to ArrayUtil.frame: 0 gives (Z, X, Y),
     * 1 gives (Y, Z, X), and any other value gives (X, Y, Z).
     */
    public static Transform createFrame(final Point3fExt point3fExt, final Normal normal, final int n) {
        final Projector projector = new Projector();
        projector.setOrigin(point3fExt);
        projector.setNormal(normal, true);
        Normal normal5 = null;
        Normal normal6 = null;
        Normal normal7 = null;
        switch (n) {
            case 0: {
                normal5 = projector.getAxisZ();
                normal6 = projector.getAxisX();
                normal7 = projector.getAxisY();
                break;
            }
            case 1: {
                normal5 = projector.getAxisY();
                normal6 = projector.getAxisZ();
                normal7 = projector.getAxisX();
                break;
            }
            default: {
                normal5 = projector.getAxisX();
                normal6 = projector.getAxisY();
                normal7 = projector.getAxisZ();
                break;
            }
        }
        return ArrayUtil.frame((Point2)point3fExt, (Axis)normal5, (Axis)normal6, (Axis)normal7);
    }

    @Override
    public int getReportCode() {
        return 4;
    }

    @Override
    public List<String> getReportLines() {
        // The radii are multiplied by 1000. The report shows the average radius and half the wall
        // thickness: inner 0.1 and outer 0.3 give 100 and 300, so n3 = 100 and n4 = 200.
        final double n = this.getInnerRadius(false) * 1000.0f;
        final double n2 = this.getOuterRadius(false) * 1000.0f;
        final double n3 = (n2 - n) / 2.0;
        final double n4 = n2 - n3;
        final ArrayList<String> list = new ArrayList<String>();
        list.add(unnamed.ElbowBend.strings[5] + String.format(Locale.US, unnamed.ElbowBend.strings[16], n4) + unnamed.ElbowBend.strings[31] + String.format(Locale.US, unnamed.ElbowBend.strings[28], n3) + unnamed.ElbowBend.strings[26] + String.format(Locale.US, unnamed.ElbowBend.strings[28], this.angle));
        return list;
    }

    @Override
    public void write(@NonNull final ExportSettings exportSettings) {
        try {
            final DataOutputStream output = exportSettings.getOutput();
            // Field order here (transform, inner, outer, angle, complete) must match read exactly.
            // A failure is only logged, so a partial write is possible.
            ArrayUtil.writeTransform(this.getTransform(), output, exportSettings.getFormatName(), exportSettings.getPrefix());
            output.writeFloat(this.innerRadius);
            output.writeFloat(this.outerRadius);
            output.writeFloat(this.angle);
            output.writeBoolean(this.complete);
        }
        catch (Exception t) {
            Log.Logs.error(Log.stackTrace(t));
        }
    }

    @Override
    public boolean read(final DataInputStream dataInputStream, final String s, final String s2) {
        try {
            // Fields are assigned as they are read, so a failure partway leaves some of them
            // changed before false is returned. recalculate runs only after every value has been
            // read.
            this.setTransform(ArrayUtil.readTransform(dataInputStream, false));
            this.innerRadius = dataInputStream.readFloat();
            this.outerRadius = dataInputStream.readFloat();
            this.angle = dataInputStream.readFloat();
            this.complete = dataInputStream.readBoolean();
            this.recalculate();
            this.markChanged(true);
            return true;
        }
        catch (Exception t) {
            Log.Logs.debug(Log.stackTrace(t));
            return false;
        }
    }

    @Override
    public int getBinaryTypeId() {
        return 15;
    }

    @Override
    public boolean writeGpuData(final ByteBuffer byteBuffer) {
        // Buffer layout: the raw angle, then the ring radius and tube radius as floats, then the
        // start normal and point, then the end normal and point, all taken from the last
        // recalculate.
        byteBuffer.putFloat(this.angle).putFloat(this.midRadius).putFloat(this.maxRadius);
        ClUtil.putNormal(byteBuffer, this.startNormalA);
        ClUtil.putPoint(byteBuffer, this.startPointA);
        ClUtil.putNormal(byteBuffer, this.startNormalB);
        ClUtil.putPoint(byteBuffer, this.startPointB);
        return true;
    }

    @Override
    public boolean isCompound() {
        return false;
    }

    /**
     * With b set, the value is divided by the scale squared: scale 2 and a stored volume of 8 give
     * 2. getMoment divides by the scale cubed instead.
     */
    public double getVolume(final boolean b) {
        final double k = this.getVolumeValue();
        double n;
        if (b) {
            n = k / (this.getScale() * this.getScale());
        }
        else {
            n = k;
        }
        return n;
    }

    @Override
    public double getVolumeValue() {
        return this.volumeValue;
    }

    public double getMoment(final boolean b) {
        final double l = this.getMomentValue();
        double n;
        if (b) {
            n = l / (this.getScale() * this.getScale() * this.getScale());
        }
        else {
            n = l;
        }
        return n;
    }

    @Override
    public double getMomentValue() {
        return this.momentValue;
    }

    // maps ElbowProperty ordinals to the case numbers used in the switches above
    static int[] getRadiusEnumMap() {
        try {
            final int[] cached = ElbowBend.radiusEnumMap;
            if (cached != null) {
                return cached;
            }
        }
        catch (NoSuchFieldError e) {
            throw propagate(e);
        }
        // Ordinals that are not assigned stay 0, which every switch treats as its default. A
        // constant missing at run time is skipped by its catch and also stays 0. Two threads may
        // each build a table, but both get the same contents.
        final int[] map = new int[ElbowProperty.values().length];
        try {
            map[ElbowProperty.ANGLE.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowProperty.CENTER_FACE1.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowProperty.CENTER_FACE2.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowProperty.NORMAL_FACE1.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowProperty.NORMAL_FACE2.ordinal()] = 9;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowProperty.RADIUS_AVE.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowProperty.RADIUS_INNER.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowProperty.RADIUS_OUTER.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowProperty.RADIUS_TUBE.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {
        }
        ElbowBend.radiusEnumMap = map;
        return map;
    }

    // maps ElbowMeasure ordinals to the case numbers used in getPropertyValue
    static int[] getPropertyEnumMap() {
        try {
            final int[] cached = ElbowBend.propertyEnumMap;
            if (cached != null) {
                return cached;
            }
        }
        catch (NoSuchFieldError e) {
            throw propagate(e);
        }
        // Ordinals are mapped to 1 to 5, but getPropertyValue acts only on 1 (diameter) and 3
        // (length); the others go on to the property lookup.
        final int[] map = new int[ElbowMeasure.values().length];
        try {
            map[ElbowMeasure.DIAMETER.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowMeasure.LENGTH.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowMeasure.LIST_ELBOWS.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowMeasure.RADIUS.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            map[ElbowMeasure.VOLUME.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {
        }
        ElbowBend.propertyEnumMap = map;
        return map;
    }

    private static NoSuchFieldError propagate(final NoSuchFieldError e) {
        return e;
    }

    // decodes the string table from two length-prefixed blobs
    static {
        final String[] decoded = new String[34];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 4;
        int pos = -1;
        // Each character is combined with the part key and a mask that repeats every seven
        // positions. After the first part, the loop resets its position, length and key for the
        // second part and stops when that part ends.
        int key = 13;
        boolean secondPart = false;
        while (true) {
            ++pos;
            final char[] charArray = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 5;
                        break;
                    }
                    case 1: {
                        mask = 98;
                        break;
                    }
                    case 2: {
                        mask = 63;
                        break;
                    }
                    case 3: {
                        mask = 23;
                        break;
                    }
                    case 4: {
                        mask = 17;
                        break;
                    }
                    case 5: {
                        mask = 27;
                        break;
                    }
                    default: {
                        mask = 72;
                        break;
                    }
                }
                charArray[index] = (char)(charArray[index] ^ (key ^ mask));
                ++index;
            } while (index < charArray.length);
            decoded[count++] = new String(charArray).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 14;
            pos = -1;
            key = 35;
            secondPart = true;
        }
        strings = decoded;
        // Set here rather than where it is declared, so recalculate, buildMesh and
        // getShapeDescriptor see 24 segments once the class is loaded.
        ElbowBend.segments = 24;
    }
}
