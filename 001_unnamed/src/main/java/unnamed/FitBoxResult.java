package unnamed;

import geometry.Point3dExt;

/**
 * A fit along an axis, with the start and end points of the fitted part.
 */
public class FitBoxResult {

    /**
     * Public and mutable; each stays null until the caller sets it.
     */
    public Fit2 fit;
    public Point3dExt start;
    public Point3dExt end;
}
