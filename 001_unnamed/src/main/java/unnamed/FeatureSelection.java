/*
 * Holds the state of one pick on a projected view: a selected point, an anchor and tolerance for
 * hit testing, two pick targets and a list of picked features, plus style criteria and assorted
 * attached values. The hit-test methods reject missing input themselves and otherwise pass their
 * geometry, the projection, reference and tolerance, and this object on to HitTester. copyFrom
 * calls reset first and then takes over the other object's values, sharing the referenced objects
 * while refilling its own feature list and style. Display text and the public text constants come
 * from a string table built once in the static initializer.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Point3dExt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeatureSelection {

    /**
     * Assigned from table entry 11 in the static initializer; textSuffix and textSeparator below
     * come from entries 8 and 2 of the same table.
     */
    public static final String textPrefix;

    public static final String textSuffix;

    public static final String textSeparator;

    /**
     * The literal sizes 12 and 9 that drawPoint passes to drawMarker equal markerSizeLarge and
     * markerSizeSmall.
     */
    private static final int markerSizeSmall = 9;

    private static final int markerSizeLarge = 12;

    private static final Color defaultColor = Color.GRAY;

    private static final Color okColor = new Color(0, 180, 0);

    private static final Color highlightColor = Color.GREEN;

    private static final Color warnColor = Color.YELLOW;

    /**
     * Never reassigned: reset and copyFrom clear and refill this same list, so a list returned by
     * getFeatures stays attached to this object.
     */
    @NonNull
    private final List<PickResult2> features = new ArrayList<>();

    public boolean hidden;

    public boolean active;

    public boolean closed;

    public boolean dirty;

    public Object userData;

    public Object extraData;

    public PickCriteria style;

    /**
     * Null means nothing is selected; hasSelection, hasContent and isRenderable test this field.
     */
    private Point3dExt selection;

    @Nullable2
    private PickResult2 primaryTarget;

    /**
     * When set, takes precedence over primaryTarget in getActiveTarget.
     */
    private PickResult2 secondaryTarget;

    public Point3dExt anchor;

    public Point3dExt startPoint;

    public Point3dExt endPoint;

    public double tolerance;

    public Context projection;

    public Point3dExt reference;

    public String label;

    public Point3dExt previous;

    public Object payload;

    @Deprecated
    public Object labelValue;

    @Deprecated
    public Object tipValue;

    @Deprecated
    public PickGroup info;

    public boolean hasSelection() {
        return selection != null;
    }

    /**
     * Stores a new Point3dExt built from the argument instead of the caller's object; passing null
     * clears the selection.
     */
    public void setSelection(Point3dExt point) {
        selection = point != null ? new Point3dExt(point) : null;
    }

    public Point3dExt getSelection() {
        return selection;
    }

    @Nullable2
    public void setPrimaryTarget(PickResult2 target) {
        primaryTarget = target;
    }

    public void setSecondaryTarget(PickResult2 target) {
        secondaryTarget = target;
    }

    /**
     * Returns the secondary target if one is set, otherwise the primary target, which may itself
     * be null.
     */
    @Nullable2
    public PickResult2 getActiveTarget() {
        return secondaryTarget != null ? secondaryTarget : primaryTarget;
    }

    public FeatureSelection(Context projection) {
        this.projection = projection;
        this.style = new PickCriteria();
    }

    /**
     * Clears the fields below, including the projection given to the constructor; the feature list
     * and style criteria are emptied in place rather than replaced.
     */
    public void reset() {
        hidden = false;
        active = false;
        dirty = false;
        userData = null;
        extraData = null;
        selection = null;
        anchor = null;
        startPoint = null;
        endPoint = null;
        tolerance = 0.0;
        projection = null;
        reference = null;
        label = null;
        previous = null;
        payload = null;
        labelValue = null;
        tipValue = null;
        info = null;
        features.clear();
        style.clear();
    }

    /**
     * A null source leaves this object in its reset state. Otherwise points and attached objects
     * are shared with the source by reference; only the features are copied element by element
     * into this object's own list, and the style takes its state through PickCriteria.copyFrom.
     */
    public void copyFrom(FeatureSelection other) {
        reset();
        if (other == null) {
            return;
        }
        hidden = other.hidden;
        active = other.active;
        closed = other.closed;
        dirty = other.dirty;
        userData = other.userData;
        extraData = other.extraData;
        selection = other.selection;
        anchor = other.anchor;
        startPoint = other.startPoint;
        endPoint = other.endPoint;
        tolerance = other.tolerance;
        projection = other.projection;
        reference = other.reference;
        label = other.label;
        previous = other.previous;
        payload = other.payload;
        labelValue = other.labelValue;
        tipValue = other.tipValue;
        info = other.info;
        features.clear();
        features.addAll(other.features);
        style.copyFrom(other.style);
    }

    @Override
    public String toString() {
        // Starts from a fixed header and appends a section for each non-null one of selection
        // (together with the dirty flag), labelValue, tipValue and info, then one line per
        // feature. Label and tip values add describe() text only when they are Entity2; otherwise
        // only the section marker is added. Info without an item adds a placeholder entry instead
        // of a name.
        String text = lookupTable[4];
        if (selection != null) {
            text = text + lookupTable[5]
                    + selection + lookupTable[6] + dirty + "";
        }
        if (labelValue != null) {
            text = text + lookupTable[10] + ((labelValue instanceof Entity2) ? ((Entity2) labelValue).describe() : "");
        }
        if (tipValue != null) {
            text = text + lookupTable[1] + ((tipValue instanceof Entity2) ? ((Entity2) tipValue).describe() : "");
        }
        if (info != null) {
            text = text + lookupTable[12] + (info.getItem() != null ? info.getItem().getName() : lookupTable[7]);
        }
        if (!CollectionUtil.isEmpty((Collection<?>) features)) {
            for (PickResult2 target : features) {
                text = text + "\n" + target.toString();
            }
        }
        return text;
    }

    /**
     * True as soon as any one of selection, labelValue, tipValue or info is set; features alone do
     * not count.
     */
    public boolean hasContent() {
        if (selection == null && labelValue == null && tipValue == null && info == null) {
            return false;
        }
        return true;
    }

    /**
     * A null or empty point list or an unset anchor gives false without calling HitTester;
     * forceTest is passed through unchanged.
     */
    public boolean hitTestList(List<Point3dExt> points, boolean forceTest) {
        if (CollectionUtil.isEmpty((Collection<?>) points)) {
            return false;
        }
        if (anchor == null) {
            return false;
        }
        return HitTester.hitTestList(anchor, points, null, forceTest, projection, reference, tolerance, this);
    }

    /**
     * A null point or unset anchor gives false; otherwise HitTester receives the stored selection
     * and the given point.
     */
    public boolean hitTest(Point3dExt point) {
        if (point == null) {
            return false;
        }
        if (anchor == null) {
            return false;
        }
        return HitTester.hitTest(selection, point, projection, tolerance, this);
    }

    /**
     * Both endpoints must be non-null and the anchor set; the segment is then tested with a fixed
     * true flag and no extra argument.
     */
    public boolean hitTestSegment(Point3dExt p1, Point3dExt p2) {
        if (p1 != null && p2 != null) {
            if (anchor == null) {
                return false;
            }
            return HitTester.hitTestSegment(selection, p1, p2, null, true, projection, reference, tolerance, this);
        } else {
            return false;
        }
    }

    /**
     * Same guards and fixed arguments as hitTestSegment, but delegates to the area test.
     */
    public boolean hitTestArea(Point3dExt p1, Point3dExt p2) {
        if (p1 != null && p2 != null) {
            if (anchor == null) {
                return false;
            }
            return HitTester.hitTestArea(selection, p1, p2, null, true, projection, reference, tolerance, this);
        } else {
            return false;
        }
    }

    /**
     * Draws nothing when position or world is null. markerStyle is compared with three table
     * entries: the first match draws a large highlight-colored marker and then a small ok-colored
     * one at the same spot; the second and third draw one small marker in ok or warn color; any
     * other style draws a small gray marker.
     */
    public static void drawPoint(Point3dExt position, String markerStyle, Context world, Graphics2D g2) {
        if (position == null) {
            return;
        }
        if (world == null) {
            return;
        }
        double x = position.x;
        double y = position.y;
        double z = position.z;
        if (markerStyle.equals(lookupTable[9])) {
            GeometryUtil.drawMarker(x, y, z, 12, world, g2, highlightColor, null, true, false, null);
            GeometryUtil.drawMarker(x, y, z, 9, world, g2, okColor, null, true, false, null);
        } else if (markerStyle.equals(lookupTable[0])) {
            GeometryUtil.drawMarker(x, y, z, 9, world, g2, okColor, null, true, false, null);
        } else if (markerStyle.equals(lookupTable[3])) {
            GeometryUtil.drawMarker(x, y, z, 9, world, g2, warnColor, null, true, false, null);
        } else {
            GeometryUtil.drawMarker(x, y, z, 9, world, g2, defaultColor, null, true, false, null);
        }
    }

    /**
     * Needs a selection and, in addition, either a label value or a primary target; the secondary
     * target is not considered.
     */
    public boolean isRenderable() {
        if (!hasSelection()) {
            return false;
        }
        if (labelValue == null && primaryTarget == null) {
            return false;
        }
        return true;
    }

    public List<PickResult2> getFeatures() {
        return features;
    }

    /**
     * Collects the distinct non-null target references in feature order; for example, features
     * referring to A, null, A, B give [A, B]. The contains check makes this quadratic in the
     * number of features.
     */
    @NonNull
    public List<Entity2> getLayers() {
        List<Entity2> layers = new ArrayList<>();
        for (PickResult2 feature : features) {
            Entity2 layer = feature.getTargetRef();
            if (layer != null && !layers.contains(layer)) {
                layers.add(layer);
            }
        }
        return layers;
    }

    /**
     * Looks only at the first feature; returns null when there are no features or its extra value
     * is not a PovWindow.
     */
    public PovWindow getFirstLayer() {
        List<PickResult2> feats = getFeatures();
        if (!feats.isEmpty()) {
            Object extra = feats.get(0).extra;
            if (extra instanceof PovWindow) {
                return (PovWindow) extra;
            }
        }
        return null;
    }

    /**
     * Guards against style being set to null through the public field.
     */
    public Object getStyleValue() {
        return (style != null) ? style.getValue() : null;
    }

    /**
     * Thirteen entries filled once in the static block below; toString, drawPoint and the public
     * text constants index into it.
     */
    private static final String[] lookupTable;

    static {
        // The first unpack call returns the next free index and the second continues from it, so
        // both groups land in one array. The public constants read the table, so they must be
        // assigned after lookupTable is set.
        String[] table = new String[13];
        int count = unpack("", 4, 93, table, 0);
        unpack("", 5, 96, table, count);
        lookupTable = table;
        textSuffix = lookupTable[8];
        textSeparator = lookupTable[2];
        textPrefix = lookupTable[11];
    }

    // Splits the packed text into segments (every segment after the first is preceded by its length char)
    // and stores the decoded segments in the table starting at the given index.
    private static int unpack(String packed, int firstLength, int key, String[] table, int count) {
        // For example, with firstLength 4 the first entry is characters 0 to 3, the character at
        // index 4 gives the next entry's length as its numeric value, and that entry starts at
        // index 5; the returned count is the next free table index.
        int length = firstLength;
        int pos = 0;
        while (true) {
            table[count++] = trim3(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    // XORs every char with the key and a position-dependent mask.
    private static String trim3(final String in, int key) {
        // The mask repeats every 7 positions, so positions 0, 7 and 14 share one mask; because
        // each character is XORed once with key ^ mask, applying the same call again restores the
        // input. The result is interned.
        char[] chars = in.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0 -> mask = 120;
                case 1 -> mask = 124;
                case 2 -> mask = 28;
                case 3 -> mask = 100;
                case 4 -> mask = 75;
                case 5 -> mask = 85;
                default -> mask = 40;
            }
            chars[i] ^= key ^ mask;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
