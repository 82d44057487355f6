package unnamed;

import annotations.Nullable2;
import geometry.Matrix4dExt;
import geometry.Point3fExt;
import geometry.Transform;

/**
 * A region of space that limits what a layer shows, given by a signed distance (negative or zero
 * inside), with a transform box and a list of placemark nodes.
 */
public interface Scope2 {

	/** True when (x, y, z) lies inside the region. */
	boolean isInside(double x, double y, double z);

	/** Signed distance from (x, y, z) to the boundary of the region. */
	double distanceAt(double x, double y, double z);

	double clampedDistance(double x, double y, double z);

	double planeDistance(double x, double y, double z);

	/** Smallest distance from the region to a corner of the box. */
	double minDistance(BoundingBox2 box);

	/** How the box lies with respect to the region. */
	InclusionMode classify(BoundingBox2 box);

	/**
	 * The transform box of the region; setBox replaces it.
	 */
	Transform getBox();

	void setBox(Transform box);

	Transform buildTransform(Matrix4dExt matrix, PropertyMap properties, boolean flag1, boolean flag2, boolean flag3);

	Transform buildSimpleTransform(Matrix4dExt matrix, PropertyMap properties, boolean flag1, boolean flag2);

	boolean setPoint(float x, float y, float z, boolean animate);

	Point3fExt getOrigin();

	Placemark getNode(int k);

	/**
	 * The parameter is annotated nullable, so null is a valid node to store at k.
	 */
	void setNode(int k, @Nullable2 Placemark point);

	int getLevel();

	Placemark findNode(int k);

	int size();

	int capacity();

	boolean isEmpty();

	boolean contains(int k);
}
