/*
 * Combines a vararg array of SdfNodes, stored by reference and returned by getShapes, so that
 * containment and box classification need agreement from every shape. Distance reports the signed
 * value of whichever shape is closest in absolute terms, and boundDistance reports the smallest
 * child bound. Each query loops over the array once, in order. The transform-state and bounds
 * methods throw UnsupportedOperationException, and the child-navigation methods report no
 * children.
 */
package unnamed;

import annotations.NonNull;

import geometry.Face;
import geometry.Matrix4;
import geometry.Point3dExt;
import geometry.Transform;

/**
 * Combines several {@link SdfNode SdfNodes};
 * a point is contained only if every shape contains it.
 *
 */
public class SdfUnion implements SdfNode {

	public SdfNode[] getShapes() {
		return shapes;
	}

	private SdfNode[] shapes;

	public SdfUnion(SdfNode... shapes) {
		this.shapes = shapes;
	}

	@Override
	public boolean contains(double x, double y, double z) {
		for(SdfNode shape : shapes) {
			if(!shape.contains(x, y, z))
				return false;
		}
		return true;
	}

	public static Point3dExt origin = new Point3dExt(-518.7475, -0.5936, 82.9675);
	@Override
	public Containment classify(BoundingBox2 box) {
		// Starts at INCLUDED and returns EXCLUDED as soon as any shape excludes the box; otherwise
		// a single PARTIALLY result downgrades the answer, and an empty array yields INCLUDED.
		Containment result = Containment.INCLUDED;
		for(SdfNode shape : shapes) {
			Containment c = shape.classify(box);
			if(c == Containment.EXCLUDED)
				return Containment.EXCLUDED;
			if(c == Containment.PARTIALLY)
				result = c;
		}
		return result;
	}

	@Override
	public double distance(double x, double y, double z) {
		int[] flags = Containment.getFlags();
		if(flags != null)
			Diagnostics.setMessages(new String[1]);
		// The strict comparison keeps the first shape on ties, and a distance of exactly 0 gets
		// sign 1; for example, child distances -2 and 3 give -2, while 3 and -3 give 3. With no
		// shapes the result is 0 times infinity, which is NaN.
		double sign = 0, minDistance = Double.POSITIVE_INFINITY;
		for(SdfNode shape : shapes) {
			double distance = shape.distance(x, y, z);
			double absolute = Math.abs(distance);
			if(absolute < minDistance) {
				minDistance = absolute;
				sign = distance < 0 ? -1 : 1;
			}
		}
		return sign * minDistance;
	}

	@Override
	public double boundDistance(double x, double y, double z) {
		// With no shapes this returns positive infinity.
		double minDistance = Double.POSITIVE_INFINITY;
		for(SdfNode shape : shapes) {
			double distance = shape.boundDistance(x, y, z);
			if(distance < minDistance)
				minDistance = distance;
		}
		return minDistance;
	}

	@Override
	public Transform getState() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setState(Transform state) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Transform createState(Matrix4 matrix, ConfigMap configuration, boolean compensateSlack, boolean lockRoll, boolean preview) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Transform createState(Matrix4 matrix, ConfigMap config, boolean compensateSlack, boolean lockRoll) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean intersects(float roll, float pitch, float yaw, boolean includeTangent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Face getBounds() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Landmark getChild(int index) {
		return null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public boolean hasChild(int index) {
		return false;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public Landmark getNode(int index) {
		return null;
	}

	@Override
	public void setChild(int index, @NonNull Landmark child) {

	}
}
