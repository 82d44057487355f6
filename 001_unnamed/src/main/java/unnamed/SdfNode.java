package unnamed;

import annotations.NonNull;

import geometry.Face;
import geometry.Matrix4;
import geometry.Transform;

/**
 * A solid given by a signed distance function: negative inside, positive outside. Nodes form a
 * tree (unions, complements...) whose children are landmarks, and carry a transform state.
 */
public interface SdfNode {

	/** True when (x, y, z) lies inside the solid. */
	boolean contains(double x, double y, double z);

	/** How the box lies with respect to the solid. */
	Containment classify(BoundingBox2 box);

	/** Signed distance from (x, y, z) to the surface of the solid. */
	double distance(double x, double y, double z);

	/** A lower bound of the distance from (x, y, z) to the solid's bounds. */
	double boundDistance(double x, double y, double z);

	/** The distance outside the solid: the signed distance, or 0 inside. */
	default double positiveDistance(double x, double y, double z) {
		// Example: a distance of -2 inside gives 0, and 3 outside gives 3.
		return Math.max(0.0, distance(x, y, z));
	}

	Transform getState();

	void setState(Transform state);

	Transform createState(Matrix4 matrix, ConfigMap configuration, boolean compensateSlack, boolean lockRoll,
			boolean preview);

	/**
	 * The same as the overload above, without the preview flag.
	 */
	Transform createState(Matrix4 matrix, ConfigMap config, boolean compensateSlack, boolean lockRoll);

	boolean intersects(float roll, float pitch, float yaw, boolean includeTangent);

	Face getBounds();

	Landmark getChild(int index);

	int getChildCount();

	boolean isLeaf();

	boolean hasChild(int index);

	int getIndex();

	int getDepth();

	Landmark getNode(int index);

	/**
	 * The child must not be null; index says which child slot it takes.
	 */
	void setChild(int index, @NonNull Landmark child);
}
