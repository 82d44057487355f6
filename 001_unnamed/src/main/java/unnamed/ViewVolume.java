package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import java.util.List;

/**
 * A volume seen from a viewpoint, such as a perspective frustum: point and box tests, its transform and
 * corners, and its neighbours in a tree of volumes.
 */
public interface ViewVolume {

    boolean containsPoint(double x, double y, double z);

    double distanceToFrustum(double x, double y, double z);

    Transform getTransform();

    void setTransform(Transform value);

    /**
     * The origin is given in single precision, unlike the double precision of the point tests.
     */
    boolean pickRay(float originX, float originY, float originZ, boolean even);

    Point3fExt getApexPoint();

    Transform createPickGeometry(Matrix4dExt tform, ConfigMap modes, boolean flag, boolean flag1, boolean flag2);

    Transform createPickGeometryBasic(Matrix4dExt tform, ConfigMap modes, boolean flag, boolean flag1);

    BoundingBox2 getWorldCorners();

    BoundingBox2 getLocalCorners();

    List<Point3dExt> getIntersectionPoints(Point3dExt p1);

    Containment classify(BoundingBox2 box);

    boolean mightIntersect(BoundingBox2 box);

    Landmark getNeighbor(int side);

    Landmark getNeighborAt(int side);

    int getChildCount();

    int getLevelCount();

    boolean isEmptyNode();

    boolean hasLink(int a);

    int getDepth();

    /**
     * The node must not be null, as the annotation requires; dir picks the side it is linked on.
     */
    void setNeighbor(int dir, @NonNull Landmark node);
}
