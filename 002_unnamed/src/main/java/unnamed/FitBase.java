package unnamed;

/**
 * A shape fitted to points, with the error of the fit.
 */
public interface FitBase {

    /** the error of the fit: lower is better */
    double getError();
}
