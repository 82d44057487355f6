/*
 * Shape that stands for a single point and is only active while enabled is true. Any setPosition
 * call, and through it configure, setTarget and placeDimension, turns it on; a null location turns
 * it off. While off, getPosition returns null, distanceTo returns 1e10, pick returns -1, and
 * selection, dimension placement and ray hits report nothing. Keys of the ShapeKey type are listed
 * by propertyKeys, but setProperty logs an error for them and getPropertyValue throws. The static
 * table supplies the log text and the property key used in buildGeometry.
 */
package unnamed;

import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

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

public abstract class ToggleableShape extends Entity2 {
    public static final double DEFAULT_SIZE = 2.0;
    /**
     * Starts false; nearly every query checks it first, and it is true only after a position has
     * been set.
     */
    protected boolean enabled = false;
    /** The shape stands for a single point. */
    protected boolean pointLike;
    /** The name of the entity the shape was last set on. */
    protected String targetName;
    /**
     * Three strings: entries 0 and 1 surround the class name in setProperty's log line, and entry
     * 2 is the key buildGeometry stores the arc shape under.
     */
    private static final String[] messages;

    static {
        String[] strings = new String[3];

        int index = 0;
        String s = "";
        int length = s.length();
        // The first chunk's length is the char value 10; each later chunk's length is the
        // character just before it.
        char c = '\n';
        int i = -1;
        // Decodes the XOR-encoded string table; chunks after the first are preceded by their length.
        while (true) {
            // i starts at -1, so the first pass reads from 0; on later passes this step skips the
            // length character at i.
            i++;
            char[] chars1 = s.substring(i, i + c).toCharArray();
            int k = chars1.length;
            int key = '\u006e';
            int i1 = 0;
            do {
                int n;
                switch (i1 % 7) {
                    case 0: 
                        n = 31;
                        break;
                    case 1: 
                        n = 1;
                        break;
                    case 2: 
                        n = 13;
                        break;
                    case 3: 
                        n = 70;
                        break;
                    case 4: 
                        n = 63;
                        break;
                    case 5: 
                        n = 111;
                        break;
                    default:
                        n = 90;
                        break;
                }
                // The mask cycles through seven values by position, combined with the fixed key.
                chars1[i1] = (char) (chars1[i1] ^ (key ^ n));
                i1++;
            } while (k > i1);

            String string = new String(
                            chars1);
            String string1 = string.intern();
            strings[index++] = string1;
            // Moves past the chunk; e.g. after the first chunk (0 to 9), i is 10, c becomes the
            // char at 10 and the next chunk starts at 11.
            i += c;
            if (i >= length) break;
            c = s.charAt(i);
        }
        
        messages = strings;
    }

    public ToggleableShape() {
        pointLike = true;
    }

    public ToggleableShape(AppContext3 parentFrame, Geometry2 geometry2) {
        super(parentFrame, geometry2);
        pointLike = true;
    }

    @Deprecated
    public void setTarget(Point3dExt loc, Entity entity, boolean add) {
        String name;
        try {
            // The target name is recorded before the location check, so it changes even when the
            // shape is switched off; a null entity gives an empty name.
            this.targetName = name = entity != null ? entity.getName() : "";
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        // Each catch here rethrows the same exception unchanged, so these try blocks behave as
        // plain code.
        try {
            if (loc == null) {
                this.enabled = false;
                return;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        this.enabled = true;
        // setPosition sets enabled again and moves the shape to loc.
        this.setPosition(loc.x, loc.y, loc.z, add);
    }

    @Override
    public boolean setProperty(PropertyKey key, Object object, boolean undoable) {
        // A null id means the key is not a ShapeKey; such keys go to the parent after
        // markModified(false).
        ShapeKey id = key.as(ShapeKey.class);
        try {
            if (id == null) {
                this.markModified(false);
                return super.setProperty(key, object, undoable);
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        // ShapeKey keys are never stored: the log line is messages[0], the class's simple name,
        // messages[1] and the key, and false is returned.
        Log.Logs.error(messages[0] + this.getClass().getSimpleName() + messages[1] + key);
        return false;
    }

    @Override
    public Stream<PropertyKey> propertyKeys() {
        return Stream.concat(super.propertyKeys(), Stream.of(ShapeKey.values()));
    }

    @Override
    public Object getPropertyValue(PropertyKey key) {
        ShapeKey id = key.as(ShapeKey.class);
        try {
            if (id == null) {
                return super.getPropertyValue(key);
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        // Reached only for ShapeKey keys.
        throw new UnsupportedOperationException();
    }

    public boolean isInSelection(FeatureSelection sel) {
        try {
            if (!this.enabled) {
                return false;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        // Requires enabled, since getPosition is null otherwise; the point is moved into view
        // space before the selection's hit test.
        return sel.hitTest(ArrayUtil.transformPoint(new Point3dExt(this.getPosition()), getViewTransform()));
    }

    public int pick(int x, int y, Context proj, Point3dExt src, double maxDist) {
        UnsupportedOperationException unsupportedOperationException;
        try {
            if (!this.enabled) {
                return -1;
            }
            // Returns -1 when the screen distance to the position, in view space, is infinite,
            // which covers points beyond maxDist as ScreenPicking reports them; otherwise the
            // single point has index 0.
            if (ScreenPicking.distance(x, y, ArrayUtil.transformPoint(new Point3dExt(this.getPosition()), getViewTransform()), proj, maxDist) == Double.POSITIVE_INFINITY) {
                return -1;
            }
        } catch (UnsupportedOperationException unsupportedOperationException2) {
            unsupportedOperationException = unsupportedOperationException2;
            throw unsupportedOperationException;
        }
        try {
            return 0;
        } catch (UnsupportedOperationException unsupportedOperationException3) {
            unsupportedOperationException = unsupportedOperationException3;
            throw unsupportedOperationException;
        }
    }

    @Override
    public Point3fExt getVertex(int id, boolean outlineSub) {
        try {
            if (outlineSub) {
                // The id is ignored; outline sub-vertices get a new default point, others the
                // shape's position, which is null while disabled.
                return new Point3fExt();
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        return this.getPosition();
    }

    public boolean isDimensionHidden(DimensionOverlay c, Context proj) {
        try {
            // The dimension is hidden exactly when the shape is switched off.
            return !this.enabled;
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
    }

    public void placeDimension(DimensionOverlay c, Context ramp, Point3dExt location, int format, Entity related, boolean correctedSpeed) {
        try {
            if (!this.enabled) {
                return;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        // The location is mapped from view space back to model space with the inverse view
        // transform before the shape is moved there.
        Point3dExt pos = ArrayUtil.transformPoint(location, ArrayUtil.inverse(getViewTransform()));
        this.setPosition(pos.x, pos.y, pos.z, correctedSpeed);
    }

    public double getDistance(double x, double y, double z) {
        return this.distanceTo(x, y, z);
    }

    @Override
    public double distanceTo(double x, double y, double z) {
        try {
            if (!this.enabled) {
                return 10000000000.0;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        Transform loc = this.getTransform();
        // Uses the translation column of the transform as the point; e.g. translation (1, 2, 2)
        // and query (0, 0, 0) give 3.
        return VectorMath.distanceBetween(x, y, z, loc.m03, loc.m13, loc.m23);
    }

    public int getVisibleCount() {
        try {
            // A point shape counts as one visible element or none.
            return this.isVisible() ? 1 : 0;
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
    }

    public int getSelectionIndex() {
        try {
            // The only selectable index is 0; -1 means not selected.
            return this.isSelected() ? 0 : -1;
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        this.setFlags(0, false);
    }

    @Nullable2
    public Point3fExt getPosition() {
        try {
            if (!this.enabled) {
                return null;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        // Each call builds a new point from getOrigin(); callers get null while disabled.
        return new Point3fExt(getOrigin());
    }

    public void setEditFocus(boolean editFocus) {}

    public BoundingBox2 getPaddedBounds() {
        BoundingBox2 bnd = this.getBounds();
        try {
            if (!BoundingBox2.isValid(bnd)) {
                // Invalid bounds give null instead of padded bounds.
                return null;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        // expand is called on the object getBounds returned, not on a fresh box.
        bnd.expand(1.0);
        return bnd;
    }

    public Point3fExt resolvePosition(boolean absolute) {
        try {
            if (!this.isEnabled()) {
                return null;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        try {
            if (absolute) {
                // In absolute mode the result is a new default point; otherwise it is built from
                // the origin.
                return new Point3fExt();
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        return new Point3fExt(getOrigin());
    }

    public boolean isSolid() {
        return false;
    }

    @Override
    public boolean intersects(BoundingBox2 bnd) {
        return false;
    }

    public boolean configure(Point2 loc, boolean within) {
        try {
            if (loc == null) {
                // A null location switches the shape off and reports false without moving it.
                this.enabled = false;
                return false;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        return this.setPosition(loc.getX(), loc.getY(), loc.getZ(), within);
    }

    public boolean setPosition(float x, float y, float z, boolean within) {
        // enabled is set before delegating, so the shape stays on even if the parent's setPosition
        // returns false.
        this.enabled = true;
        return super.setPosition(x, y, z, within);
    }

    @Override
    public boolean setPosition(double x, double y, double z, boolean within) {
        // Same rule as the float overload: enabling happens whatever the parent returns.
        this.enabled = true;
        return super.setPosition(x, y, z, within);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isRotatable() {
        return false;
    }

    public int getFormatVersion() {
        return 3;
    }

    @Override
    public boolean writeGpuData(ByteBuffer bb) {
        // Requires the shape to be enabled, since getPosition is null otherwise; writes 12 bytes,
        // x then y then z.
        Point3fExt loc = this.getPosition();
        bb.putFloat(loc.x).putFloat(loc.y).putFloat(loc.z);
        return true;
    }

    public boolean hasFaces() {
        return false;
    }

    @Override
    public Mesh buildMesh(boolean specialPass, boolean woopsIForgot, double fill, int fillType, double alpha, boolean removeEdges, boolean simplify) {
        return null;
    }

    public boolean isExportable() {
        return false;
    }

    public PrimitiveSink intersectRay(Point3dExt camera, Vector3Ext direction) {
        try {
            if (!this.isEnabled()) {
                return null;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        // The ray is tested against a sphere of radius 0.1 around the position.
        PrimitiveSink intersection = SphereMath.intersectRay(camera, direction, new Point3dExt(this.getPosition()), 0.100000000);
        try {
            if (intersection == null) {
                return null;
            }
        } catch (UnsupportedOperationException unsupportedOperationException) {
            throw unsupportedOperationException;
        }
        // The hit's mode is the colour's RGB value, or 0 when the shape has no colour.
        intersection.setMode(this.getColor() != null ? this.getColor().getRGB() : 0);
        return intersection;
    }

    public boolean isOccluded(@NonNull Context proj) {
        return false;
    }

    public void buildGeometry(@NonNull Context ramp, Point22 orig, double radius, double totalAnglef, double lineWidth, Appearance desired, @NonNull SceneEntry entry) {
        int up;
        Projector projector;
        Shape3D arcShape;
        TransformGroup arcGroup;
        Vector3Ext start = new Vector3Ext();
        Point3dExt center = new Point3dExt();
        Vector3Ext end = new Vector3Ext();
        // Fills start, center and end from the view under this shape's view transform.
        ramp.getViewVectors(start, center, end, this.getViewTransform());
        VectorMath.cross(start, end).normalize();
        // Reads slot 0 of the shared index array; it may be written back at the end.
        int n = Point3dExt.getIndices()[0];
        projector = new Projector();
        projector.setOrigin((Tuple3f) getPosition());
        // The arc's plane is spanned by start × end and end, with its origin at the shape's
        // position.
        projector.setAxes(VectorMath.cross(start, end), end, false, false);
        arcGroup = ArcFactory.createArc(projector, orig, radius, totalAnglef, lineWidth, desired, this.getColor());
        BranchGroup branchGroup = entry.behavior;
        up = n;
        try {
            // A null arc adds nothing to the entry's branch group.
            if (arcGroup != null) {
                branchGroup.addChild(arcGroup);
            }
        } catch (UnsupportedOperationException c) {
            throw c;
        }
        try {
            // Only a Shape3D first child is recorded; any other child, or none, leaves arcShape
            // null.
            if (arcGroup != null && arcGroup.numChildren() > 0) {
                Node arcNode = arcGroup.getChild(0);
                if (arcNode instanceof Shape3D) {
                    Shape3D s3d = (Shape3D) arcNode;
                    arcShape = s3d;
                } else {
                    arcShape = null;
                }
            } else {
                arcShape = null;
            }
        } catch (UnsupportedOperationException c) {
            throw c;
        }
		ConfigMap properties = new ConfigMap();
        try {
            // The arc shape, possibly null, is stored under messages[2], sent to the entry and
            // attached to the arc group as user data.
            properties.put(messages[2], arcShape);
            entry.sendEvent(properties);
            if (arcGroup != null) {
                arcGroup.setUserData(properties);
            }
        } catch (UnsupportedOperationException c) {
            throw c;
        }
		try {
			// With no current diagnostics, slot 0 of the index array is set to the value read
			// earlier plus one, e.g. 4 becomes 5.
			if (Diagnostics.current() == null) {
				++up;
				Point3dExt.getIndices()[0] = up;
			}
			return;
		} catch (UnsupportedOperationException c) {
			throw c;
		}
    }

    /** Switches the shape on or off; update asks for it to be derived again, repaint draws it again. */
    public void applyFlags(boolean enabled, boolean update, boolean repaint) {
        // No change means no invalidate, update or repaint.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        // invalidate always runs on a real change, before the optional update and repaint.
        invalidate();
        if (update) {
            requestUpdate(ChangeType.RECALCULATE_SHAPE, false);
        }
        if (repaint) {
            repaint(false);
        }
    }

    /** Places the shape at the value when it is a point, switches it off otherwise (the locator is not needed). */
    public void apply(Object value, Locator2 locator) {
        // A null value, or one of any type other than Point2, disables the shape through
        // configure.
        configure(value instanceof Point2 point ? point : null, false);
    }

    /** Names the shape; notify tells the listeners. Returns whether the name was taken. */
    public boolean assignName(String name, boolean markModified, boolean notify) {
        setName(name, markModified);
        if (notify) {
            fireChanged();
        }
        // Always returns true.
        return true;
    }

    /** A shape that stands for a single point is drawn as a small marker of fixed size. */
    public boolean isSmall() {
        return pointLike;
    }
}
