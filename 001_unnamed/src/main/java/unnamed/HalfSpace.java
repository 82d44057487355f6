/*
 * Models a half-space bounded by a plane through a stored origin with a stored normal, where
 * points on or behind the plane, with a dot product not above zero, count as inside and points in
 * front get a positive distance. Box queries fetch the corners from getCorners(false) and run each
 * one through the point queries. The transform and bounds methods throw
 * UnsupportedOperationException, and the child methods return empty or null values.
 */
package unnamed;

import annotations.NonNull;
import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

public class HalfSpace implements SpatialRegion {

	private Vector3Ext normal; // plane normal
	private Point3dExt origin; // arbitrary point on plane
	private static int state;

	static {
		if (stateFlag() == 0) {
			setState(59);
		}
	}

	/**
	 * Both references are stored without copying, so a later setPosition call also changes the
	 * point object the caller passed in.
	 */
	public HalfSpace(Point3dExt origin, Vector3Ext normal) {
		this.origin = origin;
		this.normal = normal;
	}

	/**
	 * True where the clamped distance is not positive.
	 */
	@Override
	public boolean containsPoint(double x, double y, double z) {
		// The clamped distance is never negative, so this holds exactly when signedDistance is at
		// most zero, and points on the plane count as inside.
		return (clampedDistance(x,y,z)<=0);
	}

	/**
	 * Signed distance clamped at zero.
	 */
	@Override
	public double clampedDistance(double x, double y, double z) {
		// For example, a signed distance of -3 gives 0 and a signed distance of 2 gives 2.
		return Math.max(0,signedDistance(x, y, z));
	}

	@Override
	public double distanceAt(double x, double y, double z) {
		return clampedDistance(x, y, z);
	}

	public double distanceTo(Point3fExt p) {
		return clampedDistance(p.x, p.y, p.z);
	}

	public boolean contains(Point3fExt p) {
		return containsPoint(p.x, p.y, p.z);
	}

	/**
	 * Dot product of the normal and the vector from the plane origin to the point (x,y,z).
	 */
	@Override
	public double signedDistance(double x, double y, double z) {
		int flag = stateFlag();
		// For example, with origin (0,0,0), normal (0,0,1) and point (1,2,5), the result is 5; a
		// normal of (0,0,2) doubles it to 10, so it is a true distance only for a unit normal.
		Vector3Ext vP = new Vector3Ext(
			x-origin.x,
			y-origin.y,
			z -origin.z);

		double distance = VectorMath.dot((Axis)vP,(Axis)normal);
		if (flag == 0) {
			SharedState.store(new String[4]);
		}
		return distance;
	}

	/**
	 * Smallest distance over all corners of the box.
	 */
	@Override
	public double minDistanceTo(BoundingBox2 box) {

		Point3fExt[] corners = box.getCorners(false);

		// If the corner array is empty, the result stays positive infinity; if any corner is
		// inside, the result is 0.
		double minPointDist = Double.POSITIVE_INFINITY;

		for(Point3fExt point : corners) {
			minPointDist = Math.min(minPointDist, distanceTo(point));
		}

		return minPointDist;
	}

	/**
	 * Classifies the box by how many of its corners lie inside.
	 */
	@Override
	public Containment classify(BoundingBox2 box) {

		Point3fExt[] corners = box.getCorners(false);
		int flag = stateFlag();

		int pointCounter = 0;
		for(Point3fExt point : corners) {
			if(contains(point)) {
				pointCounter++;
			}
		}

		// The checks assume eight corners; for example, four corners behind the plane fall through
		// to PARTIALLY.
		if(pointCounter == 0) return Containment.EXCLUDED;
		if(pointCounter == 8) return Containment.INCLUDED;

		Containment result = Containment.PARTIALLY;
		if (SharedState.stored() == null) {
			setState(flag + 1);
		}
		return result;
	}
	
	@Override
	public Transform getBounds() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setBounds(Transform s) {
		throw new UnsupportedOperationException();
		}

	@Override
	public Transform intersectFull(Matrix4dExt m, ConfigMap object,
								   boolean updateBounds, boolean recursive,
								   boolean force) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Transform intersectQuick(Matrix4dExt m, ConfigMap object,
									boolean updateBounds, boolean recursive) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setPosition(float x, float y, float z,
							   boolean doNormalizeHeightBeforeSet) {
		// This moves the plane without changing its normal.
		origin.set(x,y,z);
		return true;
	}

	@Override
	public Point3fExt getCenter() {
		// Returns a copy, so changing the result does not move the plane.
		return new Point3fExt(origin);
	}

	@Override
	public Landmark getChild(int i) {
		return null;
	}

	@Override
	public Landmark getChildAt(int index) {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean hasChild(int index) {
		return false;
	}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public void setChild(int index, @NonNull Landmark child) {

	}

	public static void setState(int value) {
		state = value;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Returns 105 while the shared static state is zero, and 0 otherwise.
	 */
	public static int stateFlag() {
		if (getState() == 0) {
			return 105;
		}
		return 0;
	}
}
