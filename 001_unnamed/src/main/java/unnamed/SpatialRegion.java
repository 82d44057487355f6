package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point3fExt;
import geometry.Transform;

/**
 * A region of space given by a signed distance (negative or zero inside), with its bounds transform
 * and its children in a tree of regions.
 */
public interface SpatialRegion {

    boolean containsPoint(double x, double y, double z);

    double clampedDistance(double x, double y, double z);

    double distanceAt(double x, double y, double z);

    /**
     * Negative or zero inside, positive outside; containsPoint is expected to agree with it.
     */
    double signedDistance(double x, double y, double z);

    double minDistanceTo(BoundingBox2 box);

    Containment classify(BoundingBox2 box);

    Transform getBounds();

    void setBounds(Transform s);

    Transform intersectFull(Matrix4dExt m, ConfigMap object, boolean updateBounds, boolean recursive, boolean force);

    Transform intersectQuick(Matrix4dExt m, ConfigMap object, boolean updateBounds, boolean recursive);

    boolean setPosition(float x, float y, float z, boolean doNormalizeHeightBeforeSet);

    Point3fExt getCenter();

    Landmark getChild(int i);

    Landmark getChildAt(int index);

    int getCount();

    int getDepth();

    boolean isEmpty();

    boolean hasChild(int index);

    int getSize();

    /**
     * The child must not be null.
     */
    void setChild(int index, @NonNull Landmark child);
}
