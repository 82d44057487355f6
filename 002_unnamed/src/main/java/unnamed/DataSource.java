/*
 * Describes a data source: its tags, two bounding boxes, non-null metadata and display name, a
 * timestamp, and a factory building items from a point, a vector and a number.
 */
package unnamed;

import annotations.NonNull;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.Set;

public interface DataSource {

    Set<Node4> getTags();

    BoundingBox2 getPrimarySource();

    BoundingBox2 getSecondarySource();

    LineState createItem(Point3dExt point3dExt, Vector3dExt vector3dExt, double d);

    @NonNull
    FocusInfo getMetadata();

    @NonNull
    String getDisplayName();

    long getTimestamp();
}
