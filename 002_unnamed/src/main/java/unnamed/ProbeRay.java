package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

/**
 * The view volume of a probe: a frustum from an eye point along a direction, with half angles across and up, that
 * the surfaces seen from the eye are sampled in.
 */
public class ProbeRay extends ViewFrustum {

    /**
     * @param center    the eye point
     * @param direction the viewing direction
     * @param up        the up direction
     * @param halfX     half the horizontal field of view, in radians
     * @param halfY     half the vertical field of view, in radians
     * @param near      distance of the near plane
     * @param far       distance of the far plane
     */
    public ProbeRay(Point3dExt center, Vector3dExt direction, Vector3dExt up, double halfX, double halfY, double near,
            double far) {
        super(center, direction, up, halfX, halfY, near, far);
    }

    /**
     * The size at distance 1 that one pixel covers in a view of the full angle fov (radians) that many pixels
     * across: 2 tan(fov / 2) / pixels.
     */
    public static double stepFor(double fov, int pixels) {
        // For example a fov of π/2 over 1000 pixels gives 2 × tan(π/4) / 1000 = 0.002. Zero pixels
        // give infinity.
        return 2.0 * Math.tan(fov / 2.0) / pixels;
    }
}
