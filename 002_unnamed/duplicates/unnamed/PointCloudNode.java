/*
 * Wraps a point-cloud Shape3D in a detachable BranchGroup whose shader appearance is driven
 * through uniforms. The static initializer builds the uniform name table, the shared
 * PointAttributes and the shader helper. It also subscribes applyPointSettings, so a preference
 * change resizes points on every appearance that still uses the shared attributes. Constructors
 * create the appearance and bind per-node uniform handles, then fill bounds and geometry from a
 * PointCloudLoader or a list of items through applyData. Callers tune the shader with setPoint,
 * setDistance, applyMaterial and the flag setters, and detach cancels any pending scheduled task.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

import geometry.Color3f2;
import geometry.IntPoint;
import geometry.Point4f2;
import org.apache.poi.util.NotImplemented;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;

public class PointCloudNode extends BranchGroup {
    private ShaderAppearance appearance;
    private static final float DEFAULT_POINT_SIZE = 1.0F;
    private static final boolean unsetFlag = false;
    protected static final PointAttributes defaultAttributes;
    protected static final PointAttributes fillAttributes;
    protected static final PointAttributes edgeAttributes;
    /**
     * One PointAttributes object is set on every appearance made by createAppearance, so size and
     * antialiasing changes reach all those nodes together.
     */
    protected static final PointAttributes sharedAttributes;
    /**
     * 1/π, about 0.3183.
     */
    protected static final double INV_PI = 0.31830987334251404;
    private static final String nameKey;
    private static final String sizeKey;
    public static final String pointKey;
    @NotImplemented
    @Deprecated
    public static final String deprecatedKey;
    @NotImplemented
    @Deprecated
    public static final String legacyKey;
    public static final String opacityKey;
    public static final String scaleKey;
    public static final String offsetKey;
    /**
     * Point count of the last loader given to applyData, or 0 when that loader was null.
     */
    private int index = 0;

    public int getIndex() {
        return index;
    }

    private BoundingBox2 data = null;
    private Shape3D shape;
    /**
     * Cancelled by detach if it has been set.
     */
    private ScheduledFuture<?> pendingTask;
    private boolean enabled;
    /**
     * Uniform handles bound to this node's own appearance, so setting one affects only this
     * instance.
     */
    private AttributeBinding pointSizeAttr;
    private Point4f2 lastPoint;
    private AttributeBinding positionAttr;
    private AttributeBinding opacityAttr;
    private AttributeBinding scaleAttr;
    private AttributeBinding thresholdAttr;
    private AttributeBinding offsetAttr;
    private AttributeBinding countAttr;
    private AttributeBinding distanceAttr;
    /**
     * Created at the end of the static initializer; every constructor depends on it through
     * createAppearance.
     */
    private static AppearanceHelper attributeHelper;
    /**
     * Uniform and key names looked up by index; every index used here must stay below 38.
     */
    private static final String[] strings;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The shader receives the flag as a float: 1.0 when enabled and 0.0 when disabled.
        attributeHelper.setUniform(appearance, strings[15], (enabled) ? 1.0f : 0.0f);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public BoundingBox2 getData() {
        return this.data;
    }

    @Override
    public void detach() {
        super.detach();

        if (this.pendingTask != null) {
            // Passing false lets a task that is already running finish, while a task that has not
            // started never runs.
            this.pendingTask.cancel(false);
        }
    }

    private static ShaderAppearance createAppearance() {
        ShaderAppearance result = attributeHelper.newAppearance((Canvas3D) null);
        // Every new appearance shares one PointAttributes, so changing it restyles all such nodes
        // at once.
        result.setPointAttributes(sharedAttributes);
        return result;
    }

    public PointCloudNode() {
        this.appearance = createAppearance();
        this.setPickable(false);
        // Capability 17 lets the group be detached after it goes live, which detach relies on.
        this.setCapability(17);
        this.setUserData(strings[14]);
        this.pointSizeAttr = attributeHelper.bindUniform(appearance, strings[9], Float.class);
        this.positionAttr = attributeHelper.bindUniform(appearance, strings[16], IntPoint.class);
        this.opacityAttr = attributeHelper.bindUniform(appearance, strings[5], Float.class);
        int[] sh = LayerRenderer.getGuard();
        this.scaleAttr = attributeHelper.bindUniform(appearance, strings[12], Float.class);

        this.thresholdAttr = attributeHelper.bindUniform(appearance, strings[34], Float.class);
        this.offsetAttr = attributeHelper.bindUniform(appearance, strings[4], Float.class);
        this.countAttr = attributeHelper.bindUniform(appearance, strings[37], Integer.class);
        this.distanceAttr = attributeHelper.bindUniform(appearance, strings[8], Float.class);
        // These three uniforms start at 1.0, so the shader has defined values before any setter
        // runs.
        attributeHelper.setUniform(appearance, strings[6], 1.0f);
        attributeHelper.setUniform(appearance, strings[33], 1.0f);
        attributeHelper.setUniform(appearance, strings[3], 1.0f);
        this.shape = new Shape3D();
        // These capabilities let the geometry and appearance be replaced while the node is live,
        // which applyData and setAppearance do.
        this.shape.setCapability(13);
        this.shape.setCapability(15);
        this.shape.setAppearance(this.appearance);
        this.addChild(this.shape);

        // When Counter2 reports a nonzero count, a fresh one-element guard is installed in
        // LayerRenderer, the same guard that applyMaterial reads.
        if (Counter2.getCount() != 0)
        {
            LayerRenderer.setGuard(new int[1]);
        }
    }

    /**
     * Updates the selected point uniforms when the given point is null or higher than the last point.
     *
     * @param pointPosition the new point, or null to clear it
     * @return whether the point is higher than the last point
     */
    public boolean updateLastPoint(Color3f2 pointPosition) {
        // With a last point at y=3, a point at y=5 returns true and both uniforms are written,
        // while y=2 returns false and nothing changes; null also returns false but still clears
        // the uniforms.
        boolean higherRecord = isHigher(pointPosition, this.lastPoint);
        if (pointPosition == null || higherRecord) {
            // Cleared or higher point, update appearance
            Point4f2 newLoc = (pointPosition == null)
                    ? new Point4f2()
                    : new Point4f2(pointPosition.x, pointPosition.y, pointPosition.z,
                    0);
            boolean nullInput = (pointPosition == null);

            // The flag is 0 for a cleared point and 1 otherwise; the position is sent with w=0, or
            // as an empty point for null.
            attributeHelper.setUniform(appearance, strings[18], (nullInput) ? 0f : 1f);
            attributeHelper.setUniform(appearance, strings[11], newLoc);
        }
        return higherRecord;
    }

    private static boolean isHigher(Color3f2 point, Point4f2 previous) {
        // Only y is compared, so equal heights do not count as higher, and any non-null point
        // beats a missing previous point.
        if (point != null && (previous == null || point.getY() > previous.getY())) {
            return true;
        }
        return false;
    }

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[38];
        int n = 0;
        String s = "";
        int sl = s.length();
        char ic = '\u0011';
        int i = -1;
        int keyc = 102;
        boolean lastBlock = false;
        // Each pass XORs every character of the current chunk with the block key combined with a
        // mask chosen by the character's position, cycling through seven masks, then interns the
        // result into the next slot.
        while (true) {
            ++i;
            String s2 = s.substring(i, i + ic);
            char[] c = s2.toCharArray();
            int ki = 0;
            do {
                int mask;
                switch (ki % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                c[ki] = (char) (c[ki] ^ (keyc ^ mask));
                ki++;
            } while (ki < c.length);
            decoded[n++] = new String(c).intern();
            i += ic;
            // The length of the next chunk is read from the character just after the current
            // chunk.
            if (i < sl) {
                ic = s.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block has its own first part length and key
            s = "";
            sl = s.length();
            ic = '\u0018';
            i = -1;
            keyc = 125;
            lastBlock = true;
        }
        strings = decoded;
        pointKey = strings[36];
        opacityKey = strings[26];
        nameKey = strings[29];
        sizeKey = strings[13];
        legacyKey = strings[32];
        scaleKey = strings[22];
        deprecatedKey = strings[35];
        offsetKey = strings[17];
        // The three attributes that are not shared stay at size 1 with antialiasing off.
        defaultAttributes = new PointAttributes(1.0f, false);
        fillAttributes = new PointAttributes(1.0f, false);
        edgeAttributes = new PointAttributes(1.0f, false);
        sharedAttributes = new PointAttributes(1.0f, false);
        // These capabilities allow point size and antialiasing to be written after the appearance
        // is live, which setPointSize and setAntialias need.
        sharedAttributes.setCapability(1);
        sharedAttributes.setCapability(3);
        // sharedAttributes is created before this subscription, so a callback into
        // applyPointSettings finds it already set.
        AppContext2.subscribe((Consumer<AppContext2>) PointCloudNode::applyPointSettings, new PlainMessage(strings[23]));
        attributeHelper = AppearanceHelper.forShader(strings[31]);
    }

    public PointCloudNode(PointCloudLoader gh, boolean sharedAttributes) {
        this();
        // Assigns the field only, without writing the uniform that setEnabled updates.
        this.enabled = sharedAttributes;
        this.data = new BoundingBox2();

        if (gh != null) {
            this.data.include(gh.bounds);
        }

        // Runs even for a null loader; the geometry is then left untouched and the index becomes
        // 0.
        this.applyData(gh);
        this.setCulling(false);
    }

    public void applyData(PointCloudLoader data) {
        String name = (data != null) ? data.getName() : null;
        // When no geometry is available, the current geometry and its user data are kept.
        this.index = (data != null) ? data.pointCount : 0;
        this.shape.setAppearance(this.appearance);
        Geometry geo = (data != null) ? data.geometry : null;

        if (geo != null) {
            // The geometry is replaced only when it is a different object, so repeated calls with
            // the same loader leave the shape alone.
            if (this.shape.getGeometry() != geo) {
                this.shape.setGeometry(geo);
            }
            this.shape.setUserData(name);
        }
    }

    public PointCloudNode(List<Item> dataArr, AppConfig rw1) {
        this();
        this.data = new BoundingBox2();

        // Null or empty input leaves an empty bounding box and no geometry.
        if (dataArr == null || dataArr.isEmpty()) {
            return;
        }

        this.data.includeAll(dataArr);
        this.applyList(dataArr, rw1);
    }

    private void applyList(List<Item> itemList, AppConfig rw1) {
        if (CollectionUtil.isEmpty(itemList)) {
            return;
        }
        // The loader streams the items along with their count; applyData runs only if the loader
        // produced geometry.
        PointCloudLoader load = new PointCloudLoader(itemList.stream(),
                itemList.size(), new float[0], false, false, 10);
        if (load.hasGeometry())
            this.applyData(load);
    }

    public void setAppearance(Appearance value) {
        if (!(this.shape == null)) {
            this.shape.setAppearance(value);
        }
    }

    public static void applyPointSettings(AppContext2 prefs) {
        // Keeps the current antialiasing setting and takes only the point size from the
        // preferences.
        boolean existingAA = PointCloudNode.sharedAttributes.getPointAntialiasingEnable();
        setPointStyle(prefs.getPointSize(), existingAA);
    }

    public static void setPointStyle(float pointSize, boolean antialias) {
        setPointSize(pointSize);
        setAntialias(antialias);
    }

    public static void setPointSize(float size) {
        PointCloudNode.sharedAttributes.setPointSize(size);
    }

    public static void setAntialias(boolean b) {
        sharedAttributes.setPointAntialiasingEnable(b);
    }

    public void updatePointSettings(float sceneGroupIndex, boolean setSceneGroupIndex, double fogAlpha,
                                    Color3f2 background,
                                    PropertyMap fogColor) {


    }

    public static boolean isAntialias() {
        return sharedAttributes.getPointAntialiasingEnable();
    }

    public static PointAttributes getSharedAttributes() {
        return sharedAttributes;
    }

    public void setPoint(IntPoint pt, float val, float range, float rnd,
                         float rawValue, int twist) {
        // pt goes to the position, val to scale, range to opacity, rnd to threshold, rawValue to
        // offset and twist to the count uniform.
        this.positionAttr.set(pt);
        this.scaleAttr.set(val);
        this.opacityAttr.set(range);
        this.thresholdAttr.set(rnd);
        this.offsetAttr.set(rawValue);
        this.countAttr.set(twist);
    }

    public void setDistance(double angleDeg) {
        // Narrowed to float because the bound uniform holds a Float.
        this.distanceAttr.set((float) angleDeg);
    }

    public void setSizeValue(float value) {
        // Binds under a different name only when the constructor's binding is missing.
        if (this.pointSizeAttr == null) {
            this.pointSizeAttr = attributeHelper.bindUniform(appearance, strings[19], Float.class);
        }
        this.pointSizeAttr.set(value);
    }

    public void applyMaterial(boolean state, ColorGradient grad) {
        int[] sh = LayerRenderer.getGuard();
        // With state true, the gradient uniforms are written, and the reset below still follows
        // unless the guard is non-null. With state false only the reset runs, zeroing the flag and
        // count and writing the default positions, tuples and lookup color.
        if (state) {
            attributeHelper.setUniform(this.appearance, strings[7], 1.0f);
            attributeHelper.setUniform(this.appearance, strings[30], grad.getPositions());
            attributeHelper.setUniform(this.appearance, strings[20], grad.getColorStops());
            attributeHelper.setUniform(this.appearance, strings[24], AppearanceHelper.toLookupColor(grad.isBlend()));
            attributeHelper.setUniform(this.appearance, strings[1], grad.getCount());
            if (sh != null) {
                return;
            }
        }
        attributeHelper.setUniform(this.appearance, strings[25], 0f);
        attributeHelper.setUniform(this.appearance, strings[21], ColorGradient.UNSET_POSITIONS);
        attributeHelper.setUniform(this.appearance, strings[10], ColorGradient.DEFAULT_TUPLES);
        attributeHelper.setUniform(this.appearance, strings[2], AppearanceHelper.DEFAULT_LOOKUP_COLOR);
        attributeHelper.setUniform(this.appearance, strings[27], 0);
    }

    public void refresh() {
        // Passes this appearance to the helper's commit step after its uniforms have been changed.
        attributeHelper.commitUniforms(this.appearance);
    }

    public void setAlphaFlag(boolean alpha) {
        // Sent as the float 1 or 0.
        attributeHelper.setUniform(appearance, strings[28], (alpha) ? 1f : 0f);
    }

    public void setCulling(boolean valueChecked) {
        // Passed as a boolean uniform; the loader constructor calls this with false.
        attributeHelper.setUniform(appearance, strings[0], valueChecked);
    }
}
