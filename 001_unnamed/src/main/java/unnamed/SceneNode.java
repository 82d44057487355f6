/*
 * Contract for a named, owned scene element that can be hit-tested along a ray within a distance
 * and reports boxes, ports and a timestamp.
 */
package unnamed;

import annotations.NonNull;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.Set;

public interface SceneNode {

    long getTimestamp();

    @NonNull
    String getName();

    @NonNull
    NodeOwner getOwner();

    PrimitiveSink intersect(Point3dExt pos, Vector3Ext dir, double maxDist);

    BoundingBox2 getBox();

    BoundingBox2 getMinBounds();

    Set<BaseNode2> getPorts();
}
