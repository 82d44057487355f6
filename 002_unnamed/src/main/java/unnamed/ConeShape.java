/*
 * Models a sphere-tipped shape: computeGeometry builds a DomeCap mesh from radius and height and
 * copies back apexHeight, radius and tipRadius, which distance, contains and writeTo then read.
 * distance and contains map the query point into local coordinates, handle points below z = 0
 * against the base disc, and otherwise measure against the tip sphere. computeGeometry must
 * therefore run before these queries; createDescriptor calls it first itself.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3dExt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

import org.jogamp.java3d.Transform3D;

public class ConeShape extends SpheroidShape {
	private static final String TYPE_NAME = decode("");

	public static final int TYPE_ID2 = 3415;

	/** Height of the tip sphere's center above the base */
	private float apexHeight;

	/** Radius of sphere embedded in the tip of the cone */
	private float tipRadius;

	/**
	 * Decodes an encoded string constant.
	 * 
	 * @param encoded encoded string
	 * @return decoded string
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 74;
				break;
			case 1:
				key = 125;
				break;
			case 2:
				key = 69;
				break;
			case 3:
				key = 48;
				break;
			case 4:
				key = 38;
				break;
			case 5:
				key = 53;
				break;
			default:
				key = 26;
				break;
			}
			// Each char is XORed with 68 XOR a key picked by its index mod 7, so the key pattern
			// repeats every seven characters.
			chars[i] = (char) (chars[i] ^ (68 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * @see unnamed.SpheroidShape#getTypeId()
	 */
	@Override
	public int getTypeId() {
		return TYPE_ID2;
	}

	public ConeShape() {
	}

	public ConeShape(AppContext2 ctx, Material3 mat) {
		super(ctx, mat);
		setId(0L, false);
		initDefaults();
	}

	@Override
	public void computeGeometry() {
		Transform T = getTransform();
		if (T == null)
			return;
		DomeCap mesh = new DomeCap(radius, height, 24, false);
		vertexCount = mesh.getVertexCount();
		triangleCount = mesh.getTriangleCount();
		apexHeight = mesh.getZOffset();
		radius = mesh.getHalfWidth();
		tipRadius = mesh.getSphereRadius();

		localBounds = new BoundingBox2();
		// The box half-width is tipRadius when height exceeds it, else radius; e.g. height 2 and
		// tipRadius 0.5 give a box from (-0.5,-0.5,0) to (0.5,0.5,2).
		double Rt = height > tipRadius ? tipRadius : radius;
		Point3dExt p = new Point3dExt(-Rt, -Rt, 0.0);
		Point3dExt q = new Point3dExt(Rt, Rt, height);
		localBounds.include(p);
		localBounds.include(q);
		worldBounds = localBounds.transformBy(new Matrix4dExt(T));

		// With box sizes 1, 1, 2 and scale 1, boundingRadius = 1.1 * min(1, max(1, 2)) = 1.1.
		if (worldBounds.isValid())
			boundingRadius = 1.1f * getScale() * (float) Math.min(localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));

		onGeometryChanged();
	}

	@Override
	public Transform3D getBoundingTransform() {
		return new Transform3D(worldBounds.getMatrix());
	}

	@Override
	public Object createDescriptor() {
		computeGeometry();
		ArrayList<Object> shapeDescriptor = new ArrayList<Object>();
		// The mesh here is built with the last flag true; if it yields no geometry, an empty list
		// is returned rather than null.
		DomeCap mesh = new DomeCap(radius, height, 24, true);
		if (mesh.getGeometry() != null)
			shapeDescriptor.add(mesh.getGeometry());
		return shapeDescriptor;
	}

	/**
	 * Sets the tip sphere radius.
	 * 
	 * @param radius
	 */
	public void setTipRadius(float radius) {
		this.tipRadius = radius;
	}

	/**
	 * Sets the tip sphere radius.
	 * 
	 * @param radius
	 * @param userUnits
	 *            if false, the radius is divided by the unit scale
	 */
	public void setRadiusScaled(float radius, boolean userUnits) {
		// When userUnits is false the value is divided by the scale, e.g. 2 at scale 0.5 stores 4.
		setTipRadius(userUnits ? radius : radius / getScale());
	}

	public void setPosition(Vector3dExt pos) {
		Material2 action = new Material2();
		action.setFromTuple(pos, true);
		Point3dExt center = action.getResult();
		placeAtPrecise(center.x, center.y, center.z, false);
	}

	/**
	 * @see unnamed.SpheroidShape#distance(double, double, double)
	 */
	@Override
	public double distance(double x, double y, double z) {
		boolean debug = VoxelGridBuilder.isDebug();
		// Inactive shapes report a large sentinel distance instead of a real one.
		if (!isActive())
			return 1.0E10;
		Point3fExt P = new Point3fExt((float) x, (float) y, (float) z);
		getLocalTransform().transform(P);
		double xy2 = P.x * P.x + P.y * P.y;
		// P lies below the base plane
		if (P.z < 0.0f) {
			// rho is the horizontal distance beyond the base rim, clamped at 0; e.g. P = (3,4,-1)
			// with radius 2 gives rho = 5 - 2 = 3 and distance sqrt(1 + 9) times scale.
			float rho = Math.max((float) Math.sqrt(xy2) - radius, 0.0f);
			return getScale() * Math.sqrt(P.z * P.z + rho * rho);
		}

		// Distance to the tip
		Point3fExt C = new Point3fExt(0.0f, 0.0f, apexHeight);
		double dApex = Geometry2.distance(C, P);
		// Inside the tip sphere the result is the negative depth, except in debug mode, which
		// reports 0; outside it is the gap to the sphere surface.
		double distance = (dApex < tipRadius) ? (debug ? 0.0 : (dApex - tipRadius)) : dApex - tipRadius;
		return getScale() * distance;
	}

	/**
	 * @see unnamed.SpheroidShape#contains(double, double, double)
	 */
	@Override
	public boolean contains(double x, double y, double z) {
		if (!isActive())
			return false;
		Point3fExt P = new Point3fExt((float) x, (float) y, (float) z);
		getLocalTransform().transform(P);
		if (P.z < 0.0f)
			return false;
		Point3fExt Ptip = new Point3fExt(0.0f, 0.0f, apexHeight);
		// Comparing squared distances avoids a square root; only points above the base plane and
		// within the tip sphere count as inside.
		if (Geometry2.distanceSquared(Ptip, P) <= tipRadius * tipRadius)
			return true;
		return false;
	}

	@Override
	public String getTypeName() {
		return TYPE_NAME;
	}

	/**
	 * @see unnamed.SpheroidShape#getPropertyLabels()
	 */
	@Override
	public Map<PropertyKey, String> getPropertyLabels() {
		return super.getPropertyLabels();
	}

	/**
	 * @see unnamed.SpheroidShape#getPropertyTooltips()
	 */
	@Override
	public Map<PropertyKey, String> getPropertyTooltips() {
		return super.getPropertyTooltips();
	}

	/**
	 * @see unnamed.SpheroidShape#getDivisionCount()
	 */
	@Override
	public int getDivisionCount() {
		return 6;
	}

	/**
	 * @see unnamed.SpheroidShape#getBufferSize()
	 */
	@Override
	public int getBufferSize() {
		// Matches the three floats that writeTo puts into the buffer.
		return 3;
	}

	@Override
	public boolean writeTo(ByteBuffer byteBuffer) {
		byteBuffer.putFloat(radius).putFloat(tipRadius).putFloat(apexHeight);
		return true;
	}
}
