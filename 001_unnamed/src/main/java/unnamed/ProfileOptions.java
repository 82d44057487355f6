package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

/**
 * The options of one profile detection run (see {@link ProfileBuilder}): what is done with the result, whether
 * its ends are extended and a cover built, and the hints (direction, start and end points, each with the geometry
 * it is given in) that steer the detection. Hints left null are not used.
 */
public class ProfileOptions {

    /** Return the result's description to the caller. */
    public boolean returnResult = false;
    /** Add the result to the scene. */
    public boolean addToScene = true;
    /** Attach the result to its host. */
    public boolean attach = false;
    /** Put the result in a group. */
    public boolean group = false;
    /** Show the result. */
    public boolean show = true;
    /** Select the result when done. */
    public boolean selectResult = false;
    /** Extend the result's ends to what it meets. */
    public boolean extendEnds = false;
    /** Build a cover over the result (implies extended ends). */
    public boolean buildCover = false;

    /**
     * Each hint is paired with the Space field after it, which names the geometry its coordinates
     * are given in.
     */
    public Vector3Ext direction = null;
    public Geometry2 directionSpace = null;
    public Point3dExt startHint = null;
    public Geometry2 startHintSpace = null;
    public Point3dExt endHint = null;
    public Geometry2 endHintSpace = null;
}
