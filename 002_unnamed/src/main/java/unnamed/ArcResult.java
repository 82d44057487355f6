package unnamed;

import geometry.Point3fExt;
import geometry.Vector3fExt;

/**
 * The mesh of an arc-shaped bar computed by {@link ArcBuilder}: the corner points of its cross
 * sections (4 per section, section after section) with a normal per point, the centres and
 * outward normals of its two end faces, and its dimensions.
 */
public class ArcResult {

    /** The corners, {@link ArcBuilder#SIDES} per cross section, from the start angle on. */
    public Point3fExt[] points;

    /** The normal of each corner, at the same index. */
    public Vector3fExt[] normals;

    /** The number of segments between the cross sections. */
    public int rows;

    public Point3fExt centerFace1;
    public Vector3fExt normalFace1;
    public Point3fExt centerFace2;
    public Vector3fExt normalFace2;

    /** The radius of the arc's centre line. */
    public float centerDistance;

    /** Half the radial width of the cross section. */
    public float radius;

    /** Segments along the arc. */
    public int elementCountU;

    /** Corners around the cross section. */
    public int elementCountV;
}
