package unnamed;

/**
 * The result of a refinement: the refined values (for a sphere: centre x, y, z and radius), the remaining residual
 * and the number of iterations it took.
 */
public class SolverResult {

    private final double[] values;
    private final double residual;
    private final int iterations;

    public SolverResult(double[] values, double residual, int iterations) {
        // Values are cloned on the way in and on the way out, so changes to either array never
        // reach the result. A null array throws NullPointerException.
        this.values = values.clone();
        this.residual = residual;
        this.iterations = iterations;
    }

    public double[] getValues() {
        return values.clone();
    }

    /** The residual: the root mean square distance left. */
    public double getResidual() {
        return residual;
    }

    /** The number of iterations. */
    public int getIterations() {
        return iterations;
    }
}
