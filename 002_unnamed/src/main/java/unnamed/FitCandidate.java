package unnamed;

import geometry.Point3dExt;

/**
 * A fitted shape with the start and end points of its axis.
 */
public class FitCandidate {

    public FitBase fit;
    public Point3dExt start;
    public Point3dExt end;

    /** the error of the fit, infinite when there is none */
    public double getError() {
        // Infinity makes a candidate without a fit lose every lowest-error comparison.
        return fit != null ? fit.getError() : Double.POSITIVE_INFINITY;
    }
}
