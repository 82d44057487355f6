/*
 * Checks that CurveSampler works as the quadratic model y = a x^2 + b x + c for the commons-math
 * Levenberg-Marquardt optimizer: value evaluates the model at each stored x, jacobian gives its
 * partial derivatives, and fitting exact samples recovers a, b and c.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.apache.commons.math3.optimization.PointVectorValuePair;
import org.apache.commons.math3.optimization.general.LevenbergMarquardtOptimizer;
import org.junit.jupiter.api.Test;

class CurveSamplerTest {

    private static double parabola(double x) {
        return 2.0 * x * x - 3.0 * x + 1.0;
    }

    @Test
    @SuppressWarnings("deprecation")
    void aParabolaIsFittedToPointsMadeOnIt() {
        CurveSampler curve = new CurveSampler();
        // Eleven exact samples from -2 to 3 in steps of 0.5 leave no residual, so the fit should
        // land on 2, -3, 1 within 1e-8.
        for (double x = -2.0; x <= 3.0; x += 0.5) {
            curve.addSample(x, parabola(x));
        }
        double[] target = curve.getYValues();
        double[] weights = new double[target.length];
        Arrays.fill(weights, 1.0);

        PointVectorValuePair fit = new LevenbergMarquardtOptimizer()
                .optimize(100, curve, target, weights, new double[] {1.0, 1.0, 1.0});

        assertArrayEquals(new double[] {2.0, -3.0, 1.0}, fit.getPoint(), 1e-8);
    }

    @Test
    void theJacobianHoldsTheDerivativesOfTheModelInEachCoefficient() {
        CurveSampler curve = new CurveSampler();
        curve.addSample(-1.0, 0.0);
        curve.addSample(2.0, 0.0);
        double[] abc = {0.5, -1.0, 4.0};

        // At x = -1 the model is 0.5 + 1 + 4 = 5.5, and at x = 2 it is 2 - 2 + 4 = 4.
        assertArrayEquals(new double[] {0.5 + 1.0 + 4.0, 2.0 - 2.0 + 4.0}, curve.value(abc), 1e-12);
        double[][] jacobian = curve.jacobian().value(abc);
        double h = 1e-6;
        for (int c = 0; c < 3; c++) {
            double[] moved = abc.clone();
            moved[c] += h;
            double[] up = curve.value(moved);
            double[] at = curve.value(abc);
            for (int row = 0; row < 2; row++) {
                // The model is linear in each coefficient, so the forward difference with step
                // 1e-6 matches the Jacobian up to rounding.
                assertEquals((up[row] - at[row]) / h, jacobian[row][c], 1e-6);
            }
        }
    }
}
