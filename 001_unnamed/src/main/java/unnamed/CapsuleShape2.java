/*
 * Models a capped solid in its own local frame, running from z = 0 up to height, whose top is a
 * sphere of radius radius2 centred at (0, 0, tipZ). computeGeometry builds a DomeCap mesh to read
 * radius, radius2 and tipZ, then derives local bounds, world bounds and boundRadius from them.
 * distanceTo and containsPoint map a world point through the inverse transform and measure it
 * against the base plane and that sphere. tipZ stays 0 until computeGeometry runs, and
 * writeGpuData packs the three measurements for the GPU.
 */
package unnamed;

import geometry.Axis;
import geometry.EqualityTarget;
import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

import org.jogamp.java3d.Transform3D;

public class CapsuleShape2 extends Spheroid {
    /**
     * Local z of the cap sphere's centre, taken from the mesh's z offset; it is the centre used by
     * distanceTo, containsPoint and writeGpuData.
     */
    private float tipZ;
    /**
     * Radius of the cap sphere, set from the mesh in computeGeometry or directly by setRadius; the
     * next computeGeometry overwrites a value set by hand.
     */
    private float radius2;

    public static final int TYPE_ID2 = 3415;

    private static final String NAME;

    static {
        // Decodes the XOR-encoded type name.
        char[] chars = "".toCharArray();
        int k = chars.length;
        int key = 115;
        int i1 = 0;
        do {
            int n;
            switch (i1 % 7) {
                case 0:
                    n = 55;
                    break;
                case 1:
                    n = 79;
                    break;
                case 2:
                    n = 121;
                    break;
                case 3:
                    n = 44;
                    break;
                case 4:
                    n = 50;
                    break;
                case 5:
                    n = 9;
                    break;
                default:
                    n = 28;
                    break;
            }
            // The mask for each character combines the fixed key with one of seven values chosen
            // by position, so the mask pattern repeats every seven characters.
            chars[i1] = (char) (chars[i1] ^ (key ^ n));
            i1++;
        } while (k > i1);
        // Interned once at class load; getTypeName returns this same instance.
        NAME = new String(chars).intern();
    }

    @Override
    public int getTypeId() {
        return TYPE_ID2;
    }

    public CapsuleShape2() {}

    public CapsuleShape2(AppContext3 parentFrame, Geometry2 geometry2) {
        super(parentFrame, geometry2);
        this.setId(0L, false);
        
    	resetState();
    }

    @Override
    public void computeGeometry() {
        Transform loc = getTransform();
        // Without a transform the world bounds can't be derived, so nothing is recomputed and no
        // change is fired.
        if (loc == null) {
            return;
        }
        // This mesh is built only to read its measurements; createShapeList builds another one
        // with the last flag true and takes its geometry.
        DomeCap mesh = new DomeCap(this.radius, this.height, 24, false);
        // slices receives the mesh's triangle count and stacks its vertex count, not ring counts.
        slices = mesh.getTriangleCount();
        stacks = mesh.getVertexCount();

        tipZ = mesh.getZOffset();
        radius = mesh.getHalfWidth();
        radius2 = mesh.getSphereRadius();
        mesh.getCoords();

        bounds = new BoundingBox2();
        // The lateral half-extent is radius2 when height exceeds radius2, otherwise radius; e.g.
        // height 5 and radius2 2 give a box from (-2, -2, 0) to (2, 2, 5).
        double maxCoord = (this.height > radius2) ? radius2 : (double)this.radius;
        Point3dExt ll = new Point3dExt(-maxCoord, -maxCoord, 0.);
        Point3dExt ur = new Point3dExt(maxCoord, maxCoord, this.height);
        bounds.add((Point2) ll);
        bounds.add((Point2) ur);

        // World bounds are the local box transformed by the shape's current matrix.
        worldBounds = bounds.transformBy(new Matrix4dExt(loc));
        if (worldBounds.isValid()) {
            // E.g. a 4 × 4 × 5 box at scale 1 gives 1.1 × min(4, max(4, 5)) = 4.4; if the world
            // bounds are invalid, boundRadius keeps its previous value.
            boundRadius = 1.1F * getScale() * (float) Math.min(bounds.getSizeX(), Math.max(bounds.getSizeY(), bounds.getSizeZ()));
        }
        // Listeners are notified even when the world bounds came out invalid.
        fireChanged();
    }

    @Override
    public Transform3D getScaledTransform() {
        Transform3D scaledTransform = new Transform3D(worldBounds.getMatrix());
        return scaledTransform;
    }

    @Override
    public Object createShapeList() {
        // Recomputes first so the stored measurements match the mesh built below.
        computeGeometry();

        ArrayList faces = new ArrayList<>();
        DomeCap mesh = new DomeCap(this.radius, this.height, 24, true);
        // A mesh without geometry yields an empty list rather than a null entry.
        if (mesh.getGeometry() != null) {
            faces.add(mesh.getGeometry());
        }

        return faces;
    }
	
    public void setRadius(float value) {
        this.radius2 = value;
    }
	
    public void setRadiusRelative(float value, boolean add) {
        // When add is false the value is divided by the scale to get local units, e.g. 3 at scale
        // 2 becomes 1.5; when add is true it is used as given.
        value = add ? value : value / (getScale());
        this.setRadius(value);
    }
	
    public void setFromPoint(Vector3Ext rel) {
        Transform next = new Transform(getTransform());
        // The new translation is the negated vector, so the origin is placed at -rel.
        next.setTranslation(new org.jogamp.vecmath.Vector3f((float) -rel.x, (float) -rel.y, (float) -rel.z));
        setTransform(next);
    }

    @Override
    public double distanceTo(double x, double y, double z) {
        boolean debug = VoxelGridBuilder.isDebug();
        if (!this.isVisible()) {
            // A hidden shape reports a very large distance instead of a real one.
            return 1E10;
        }
        final Point3fExt point = new Point3fExt((float)x, (float)y, (float)z);
        // In the local frame the base lies on z = 0 and the cap sphere is centred on the z axis.
        getInverseTransform().transform(point);

        double distSq = point.x*point.x + point.y*point.y;

        if (point.z < 0) {
            // Below the base the distance is to the base disc: the radial part counts only beyond
            // radius. E.g. local (3, 4, -2) with radius 2 gives radial 5, addDist 3, and sqrt(4 +
            // 9) ≈ 3.61 before scaling.
            float addDist = Math.max((float)Math.sqrt(distSq) - radius, 0);
            return getScale() * Math.sqrt(point.z*point.z + addDist*addDist);
        }

        // At or above the base, only the distance to the cap sphere's centre is measured.
        double cylDist = VectorMath.distance((Point2) new Point3fExt(0, 0, tipZ), (Point2) point);

        // In debug mode points inside the cap report a distance of zero.
        double ret = cylDist < radius2 ? (debug ? 0 : (cylDist - radius2)) : cylDist-radius2;
        // Scaling converts the local signed distance to world units; outside the sphere it is
        // positive, e.g. cylDist 3 and radius2 2 give 1 × scale.
        ret *= getScale();

        return ret;
    }

    @Override
    public boolean containsPoint(double x, double y, double z) {
        if (!this.isVisible()) {
            return false;
        }
        final Point3fExt point = new Point3fExt((float)x, (float)y, (float)z);
        getInverseTransform().transform(point);

        if (point.z < 0) {
            // Points below the base plane are never inside.
            return false;
        }
        // Comparing squared distances avoids a square root; points exactly on the sphere count as
        // inside.
        if (VectorMath.distanceSquared((EqualityTarget) new Point3fExt(0, 0, tipZ), (EqualityTarget) point) <= radius2*radius2) {
            return true;
        }
        return false;
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public Map<PropertyKey, String> getPropertyLabels() {
        return super.getPropertyLabels();
    }

    @Override
    public Map<PropertyKey, String> getPropertyTooltips() {
        return super.getPropertyTooltips();
    }

    @Override
    public int getPropertyCount() {
        return 6;
    }

    @Override
    public int getFormatVersion() {
        return 3;
    }

    @Override
    public boolean writeGpuData(ByteBuffer bb) {
        // Writes 12 bytes in the order radius, radius2, tipZ; the buffer needs that much room left
        // or ByteBuffer throws BufferOverflowException.
        bb.putFloat(this.radius).putFloat(this.radius2).putFloat(this.tipZ);
        return true;
    }
}
