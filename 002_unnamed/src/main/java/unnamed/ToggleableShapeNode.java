/*
 * A single-point scene item that can be switched on and off. While active, it has one control
 * point at its origin and can be picked, hit by rays, measured and written into buffers. While
 * inactive, its origin is null and most queries answer with a miss. Placing the node at a point
 * switches it on, and loading a null point switches it off. The active flag is the state that
 * nearly every query checks first, so callers should place or load the node before expecting hits
 * or a written position.
 */
package unnamed;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Vector3dExt;

import annotations.NonNull;
import annotations.Nullable2;

import java.nio.ByteBuffer;
import java.util.stream.Stream;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3f;

public abstract class ToggleableShapeNode extends Item5 {

    public static final double BASE_SIZE = 2.0;

    /**
     * Starts false. placeAt, placeAtPrecise and attachContent with a point set it true; loadFrom
     * and attachContent given null clear it.
     */
    protected boolean active = false;

    /**
     * Three texts filled by the static initializer below. Index 0 keys the shape in the binding's
     * property map, and indices 1 and 2 frame the error message in setProperty.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\f';
        int offset = -1;
        outer: while (true) {
            offset++;
            char[] chunk = encoded.substring(offset, offset + chunkLength).toCharArray();
            int chunkSize = chunk.length;
            int position = 0;
            int limit = chunkSize;
            char[] chars = chunk;
            int key = 74;
            int state;
            if (chunkSize <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int currentKey = key;
                    char[] source = chars;
                    int sourceIndex = position;
                    while (true) {
                        char[] target = source;
                        int targetIndex = sourceIndex;
                        int keyValue = currentKey;
                        char original = source[sourceIndex];
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 74;
                                break;
                            case 1:
                                mask = 49;
                                break;
                            case 2:
                                mask = 118;
                                break;
                            case 3:
                                mask = 43;
                                break;
                            case 4:
                                mask = 89;
                                break;
                            case 5:
                                mask = 113;
                                break;
                            default:
                                mask = 43;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (keyValue ^ mask));
                        position++;
                        if (key != 0) {
                            break;
                        }
                        currentKey = key;
                        source = chars;
                        sourceIndex = key;
                    }
                    state = 1;
                    continue;
                }
                int currentLimit = limit;
                char[] source = chars;
                int currentKey = key;
                limit = currentLimit;
                if (currentLimit <= position) {
                    String value = new String(chars).intern();
                    int finalLimit = limit;
                    decoded[count++] = value;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                state = 0;
            }
        }
    }

    public ToggleableShapeNode() {
        // Nodes are pickable from construction on, whether or not they are active.
        this.pickable = true;
    }

    public ToggleableShapeNode(AppContext2 lastContext, Material3 material) {
        super(lastContext, material);
        this.pickable = true;
    }

    /** The space the node's coordinates are given in. */
    private Folder coordinateSpace = Folder.LOCAL;

    public Folder getCoordinateSpace() {
        return coordinateSpace;
    }

    public void setCoordinateSpace(Folder coordinateSpace) {
        // A null argument falls back to LOCAL, so getCoordinateSpace never returns null.
        this.coordinateSpace = coordinateSpace == null ? Folder.LOCAL : coordinateSpace;
    }

    /** Builds the node's derived data again when rebuild is set; markModified records the change. */
    public void updateFlags(boolean rebuild, boolean markModified) {
        if (rebuild) {
            refresh(true);
        }
        if (markModified) {
            setChanged(false);
        }
    }

    /** Switches the node on or off; update computes its shape again, repaint marks it to be drawn again. */
    public void updateState(boolean active, boolean update, boolean repaint) {
        // Requesting the current state again returns early, so no shape recalculation or repaint
        // happens.
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (update) {
            update(RefreshMode.RECALCULATE_SHAPE, false);
        }
        if (repaint) {
            invalidate();
        }
    }

    /** Places the node at the value when it is a point, switches it off otherwise (the context is not needed). */
    public void bind(Object value, Context2 context) {
        loadFrom(value instanceof Tuple3 point ? point : null, false);
    }

    public int hitTest(int x, int y, RenderContext context, Point3dExt out, double tolerance) {
        // An inactive node reports -1, the same as a miss. A hit returns 0, the index of the
        // node's only control point.
        if (!this.active) {
            return -1;
        }
        Point3fExt localBounds = this.getOrigin();
        // The origin is converted to world coordinates through the node's material, then picked
        // against screen x and y; a result of positive infinity is treated as a miss.
        Point3dExt world = AppConfig.toWorldPoint(localBounds, this.getMaterial());
        double hit = HitTester.pick(x, y, world, context, tolerance);
        if (hit == Double.POSITIVE_INFINITY) {
            return -1;
        }
        return 0;
    }

    @Override
    public Point3fExt getControlPoint(int face, boolean includeChildren) {
        // With includeChildren, a new default point is returned instead of the origin. Otherwise
        // the result is the origin, which is null while the node is inactive.
        if (includeChildren) {
            return new Point3fExt();
        }
        return this.getOrigin();
    }

    public boolean intersects(MapFeature query) {
        if (!this.active) {
            return false;
        }
        Point3fExt localBounds = this.getOrigin();
        Point3dExt world = AppConfig.toWorldPoint(localBounds, this.getMaterial());
        // The query is tested against the world position of the origin, not the local one.
        return query.matchesPoint(world);
    }

    @Override
    public boolean canManipulate(Manipulator manipulator, RenderContext context) {
        // Only an inactive node accepts the manipulator.
        return !this.active;
    }

    public void renderInto(Manipulator manipulator, RenderContext context, Point3dExt out, int slot, Element2 contact, boolean flag) {
        if (!this.active) {
            return;
        }
        // The manipulated position is converted into the material's local space and then placed
        // precisely, which keeps the node active.
        Point3dExt localPt = AppConfig.toLocal(out, this.getMaterial());
        this.placeAtPrecise(localPt.x, localPt.y, localPt.z, flag);
    }

    @Override
    public int getControlPointCount() {
        // One control point while active and none otherwise, matching the index 0 that hitTest
        // returns.
        return this.isActive() ? 1 : 0;
    }

    public int indexState() {
        // 0 when selected and -1 otherwise, the same index convention that hitTest uses.
        return this.isSelected() ? 0 : -1;
    }

    @Override
    public void resetState() {
        super.resetState();
        // Selection is cleared after the base reset, so the node ends the reset unselected.
        this.setSelected(false);
    }

    public BoundingBox2 getScaledBox() {
        BoundingBox2 box = this.getBounds();
        // An invalid box yields null instead of a box.
        if (!BoundingBox2.isValid(box)) return null;
        box.scale(1.0);
        return box;
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setHighlighted(boolean highlighted) {}

    public boolean containsBox(BoundingBox2 box) {
        return false;
    }

    @Override
    public double distance(double x, double y, double z) {
        return this.computeDistance(x, y, z);
    }

    public double computeDistance(double x, double y, double z) {
        // An inactive node reports the fixed distance 1e10. An active node is measured to the
        // translation entries m03, m13 and m23 of its transform.
        if (!this.active) return 1e10;
        Transform bounds = this.getTransform();
        return Geometry2.distance(x, y, z, bounds.m03, bounds.m13, bounds.m23);
    }

    @Override
    public boolean setProperty(PropertyKey key, Object child, boolean replace) {
        CoordinateSystem attr = key.asType(CoordinateSystem.class);
        // Keys of the CoordinateSystem kind are refused: an error naming this class and the key is
        // logged, and the method returns false without invalidating. Any other key invalidates the
        // node first and then goes to the base implementation.
        if (attr != null) {
            Log.logger.error(strings[1] + this.getClass().getSimpleName() + strings[2] + key + "");
            return false;
        }
        this.invalidate();
        return super.setProperty(key, child, replace);
    }

    @Override
    public Stream<PropertyKey> propertyKeys() {
        Stream<PropertyKey> base = super.propertyKeys();
        // Appends every CoordinateSystem value after the inherited keys.
        Stream<CoordinateSystem> own = Stream.of(CoordinateSystem.values());
        return Stream.concat(base, own);
    }

    @Override
    public Object getProperty(PropertyKey key) {
        CoordinateSystem attr = key.asType(CoordinateSystem.class);
        if (attr != null) {
            throw new UnsupportedOperationException();
        }
        return super.getProperty(key);
    }

    @Deprecated
    public void attachContent(Point3dExt point, Element2 contact, boolean flag) {
        // The label is the contact's name, or the empty string without a contact. It is set even
        // when a null point then switches the node off.
        String name = (contact != null) ? contact.getName() : "";
        this.setLabel(name);
        if (point == null) {
            this.active = false;
            return;
        }
        this.active = true;
        this.placeAtPrecise(point.x, point.y, point.z, flag);
    }

    @Override
    @Nullable2
    public Point3fExt getOrigin() {
        // An inactive node hides its origin, so callers of getOrigin must handle null.
        return this.active ? super.getOrigin() : null;
    }

    public Point3fExt getBoundsCopy(boolean includeChildren) {
        // Unlike getControlPoint, this method answers null whenever the node is inactive, even
        // when includeChildren is set.
        if (!this.isActive()) {
            return null;
        }
        if (includeChildren) {
            return new Point3fExt();
        }
        return super.getOrigin();
    }

    public boolean loadFrom(Tuple3 center, boolean flag) {
        // A null center switches the node off and reports false. Otherwise the double components
        // go through placeAtPrecise, which switches the node on.
        if (center == null) {
            this.active = false;
            return false;
        }
        return this.placeAtPrecise(center.getXd(), center.getYd(), center.getZd(), flag);
    }

    @Override
    public boolean placeAt(float x, float y, float z, boolean flag) {
        // The flag is set before the base placement runs, so the node is active even if that
        // placement returns false.
        this.active = true;
        return super.placeAt(x, y, z, flag);
    }

    @Override
    public boolean placeAtPrecise(double x, double y, double z, boolean flag) {
        this.active = true;
        return super.placeAtPrecise(x, y, z, flag);
    }

    @Override
    public boolean isLocked() { return false; }

    @Override
    public int getBufferSize() {
        // Three, one for each coordinate that writeTo puts into the buffer.
        return 3;
    }

    @Override
    public boolean writeTo(ByteBuffer buffer) {
        // Requires an active node: while inactive, getOrigin returns null and the first putFloat
        // would fail.
        Point3fExt bounds = this.getOrigin();
        buffer.putFloat(bounds.x).putFloat(bounds.y).putFloat(bounds.z);
        return true;
    }

    @Override
    public boolean isFlat() { return false; }

    @Override
    public Mesh buildMesh(boolean highlighted, boolean flag, double p, int src, double score, boolean flag2, boolean flag3) {
        return null;
    }

    @Override
    public boolean isDirty() { return false; }

    @Override
    public LineState intersect(Point3dExt rayOrigin, org.jogamp.vecmath.Tuple3d rayDir) {
        // Rays miss inactive nodes. Otherwise the ray is solved against the origin with a 0.1
        // value, and any result carries the node's RGB color, or 0 when it has no color.
        if (!this.isActive()) return null;
        Point3fExt bounds = this.getOrigin();
        LineState result = RouteSolver.solve(rayOrigin, rayDir, new Point3dExt(bounds), 0.1);
        if (result == null) return null;
        int color = this.getColor() != null ? this.getColor().getRGB() : 0;
        result.setColor(color);
        return result;
    }

    public void addShapeTo(@NonNull RenderContext context, Point22 point, double a, double b, double c, Appearance appearance, @NonNull Binding3 binding) {
        int[] rawIndices;

        rawIndices = Point3dExt.getIndices();
        Vector3dExt forward = new Vector3dExt();
        Vector3dExt up = new Vector3dExt();
        Point3dExt rayStart = new Point3dExt();
        // The view orientation fills forward, ray start and up; the normalized cross product of
        // forward and up gives the right axis.
        context.getViewOrientation(forward, rayStart, up, this.getMaterial());
        Vector3dExt right = Geometry2.cross(forward, up);
        right.normalize();

        Material2 dataContext = new Material2();
        Point3fExt bounds = this.getOrigin();
        dataContext.setBoundsFrom((Tuple3f) bounds);
        dataContext.setBoundsFromFrame(Geometry2.cross(forward, up), up, false, false);

        // The geometry is built around the node's origin and placed by getOriginFrame, which may
        // be null.
        TransformGroup tg = GeometryBuilder.build(dataContext, point, a, b, c, appearance, this.getOriginFrame());
        BranchGroup bg = binding.binding;
        // The built group, when there is one, is attached under the binding's branch group.
        if (tg != null) bg.addChild(tg);

        Shape3D shape = null;
        // Only a Shape3D that is the group's first child is recorded; in every other case the map
        // entry stays null.
        if (tg != null && tg.numChildren() > 0) {
            Node firstChild = tg.getChild(0);
            if (firstChild instanceof Shape3D) {
                shape = (Shape3D) firstChild;
            }
        }
        PropertyMap props = new PropertyMap();
        props.put(strings[0], shape);
        // The same property map becomes the binding's value and the group's user data.
        binding.setValue(props);

        if (tg != null) tg.setUserData(props);
        // When the counter reports zero, the shared index array is replaced with a fresh
        // two-element array.
        if (Counter2.getCount() == 0) Point3dExt.setIndices(new int[2]);
    }

    /** The placement of the node's layer in the world (null when it has none): where the node's shapes are drawn from. */
    protected geometry.Matrix4dExt getOriginFrame() {
        AppConfig config = getConfig();
        return config != null ? config.getMatrix(false) : null;
    }

    public boolean isOccluded(@NonNull RenderContext context) { return false; }
}
