package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

/**
 * The options of one shape generation run (see {@link ShapeGenerator#runJob}): what is done with the result, whether
 * its ends are grown and a plate made of it, and the hints (an axis, start and end points, each with the material it
 * is given in) that steer the run. Hints left null are not used.
 */
public class ShapeSpec {

    /** Return the run's status message to the caller. */
    public boolean returnStatus = false;
    /** Add the result to the layer's group. */
    public boolean addToGroup = true;
    /** The export options of the result: as a group, with a preview, with its faces. */
    public boolean exportGroup = false;
    /**
     * Of all the flags only addToGroup and exportFaces start true, so a new spec adds the result
     * and exports its faces.
     */
    public boolean exportPreview = false;
    public boolean exportFaces = true;
    /** Register the result as the current one when done. */
    public boolean registerResult = false;
    /** Grow the result's ends along the points. */
    public boolean extendEnds = false;
    /** Turn the result into a plate (implies grown ends). */
    public boolean convertToPlate = false;

    /**
     * Each hint pairs with the material field after it: baseAxis with baseMaterial, rangeStart
     * with rangeStartInfo, rangeEnd with rangeEndInfo.
     */
    public Vector3dExt baseAxis = null;
    public Material3 baseMaterial = null;
    public Point3dExt rangeStart = null;
    public Material3 rangeStartInfo = null;
    public Point3dExt rangeEnd = null;
    public Material3 rangeEndInfo = null;
}
