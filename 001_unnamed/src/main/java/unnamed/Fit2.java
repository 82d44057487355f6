package unnamed;

import java.util.Arrays;
import java.util.Locale;

/**
 * The result of fitting a shape to points: the fitted parameters (for a circle x, y and radius; for a sphere x, y,
 * z and radius) and the root mean square distance of the points from the shape.
 */
public class Fit2 implements FitBase {

    /**
     * Held as given, not copied, so changes to the array show through all three getters.
     */
    private final double[] parameters;
    private final double residual;
    private final int pointCount;

    /**
     * @param parameters the fitted parameters
     * @param residual root mean square distance of the points from the shape
     * @param pointCount number of points fitted
     */
    public Fit2(double[] parameters, double residual, int pointCount) {
        this.parameters = parameters;
        this.residual = residual;
        this.pointCount = pointCount;
    }

    public double[] getParameters() {
        return parameters;
    }

    public double[] params() {
        return parameters;
    }

    public double[] getResult() {
        return parameters;
    }

    public double getResidual() {
        return residual;
    }

    /** The error of the fit: its residual. */
    @Override
    public double getError() {
        return residual;
    }

    public double error() {
        return residual;
    }

    public int getPointCount() {
        return pointCount;
    }

    /** the variance of the fit (mean square residual), never zero; its inverse weighs the fit against others */
    public double getWeight() {
        // The floor keeps an exact fit from giving an infinite inverse; e.g. rms 0.01 gives 1e-4.
        return Math.max(residual * residual, 1e-12);
    }

    public String getDescription() {
        StringBuilder text = new StringBuilder();
        // Null parameters still give the rms and count part.
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                if (i > 0) {
                    text.append(", ");
                }
                // Locale.US keeps a decimal point in any default locale, e.g. "1.0000, 2.5000 (rms
                // 0.0100, n=12)".
                text.append(String.format(Locale.US, "%.4f", parameters[i]));
            }
        }
        text.append(String.format(Locale.US, " (rms %.4f, n=%d)", residual, pointCount));
        return text.toString();
    }

    @Override
    public String toString() {
        return "Fit2" + Arrays.toString(parameters) + " rms=" + residual;
    }
}
