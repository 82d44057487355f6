package unnamed;

import geometry.Transform;
import geometry.Vector3Ext;

import java.util.List;

/** A drawing whose named point lists and directions can be read, moved by a transform when one is given. */
public interface Sketch {

    /** The points stored under the key; empty when there are none. */
    List<?> getList(String key, Transform transform);

    /** The direction at the index of the points stored under the key; null when there is none. */
    Vector3Ext getVector(String key, int index, Transform transform);

    /** Moves the point at the index to the position. */
    void setPoint(int index, geometry.Point3dExt position);
}
