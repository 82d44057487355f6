/*
 * Wraps one SdfNode and answers every geometric query as its inverse: containment is negated, the
 * signed distance flips sign, and box classification swaps fully inside with fully outside. The
 * transform-state and bounds methods throw UnsupportedOperationException, and the child-navigation
 * methods report no children.
 */
package unnamed;

import annotations.NonNull;

import geometry.Face;
import geometry.Matrix4;
import geometry.Transform;

public class SdfComplement implements SdfNode {

	public SdfNode getInner() {
		return inner;
	}

	private SdfNode inner;

	public SdfComplement(SdfNode inner) {
		this.inner = inner;
	}

	@Override
	public boolean contains(double x, double y, double z) {
		return !inner.contains(x, y, z);
	}

	@Override
	public double distance(double x, double y, double z) {
		return -inner.distance(x, y, z);
	}

	@Override
	public double positiveDistance(double x, double y, double z) {
		// Negates the inner distance and passes it to CollectionUtil.clamp with bounds 0 and
		// positive infinity; for example, an inner distance of -1.5 (a point inside the inner
		// shape) becomes 1.5 before the clamp.
		return CollectionUtil.clamp(-inner.distance(x, y, z), 0, Double.POSITIVE_INFINITY);
	}

	@Override
	public double boundDistance(double x, double y, double z) {
		// Reuses positiveDistance rather than the inner node's boundDistance.
		return positiveDistance(x, y, z);
	}

	@Override
	public Containment classify(BoundingBox2 box) {
		Containment inClass = inner.classify(box);
		if(inClass == Containment.INCLUDED)
			return Containment.EXCLUDED;
		if(inClass == Containment.EXCLUDED)
			return Containment.INCLUDED;
		// Any other inner result, including null, becomes PARTIALLY, since a box straddling the
		// inner shape's surface also straddles the complement's.
		return Containment.PARTIALLY;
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
		// No child is exposed: getChildCount stays 0, getNode returns null and setChild ignores
		// its arguments.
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
