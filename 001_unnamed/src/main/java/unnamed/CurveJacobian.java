/*
 * Exposes CurveSampler's design matrix as the Jacobian of its quadratic; the quadratic is linear
 * in its coefficients, so the matrix does not depend on the point.
 */
package unnamed;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;

class CurveJacobian implements MultivariateMatrixFunction {
	private static final long serialVersionUID = -8673650298627399464L;
	final CurveSampler curve;

	CurveJacobian(CurveSampler curve) {
		this.curve = curve;
	}

	public double[][] value(double[] point) {
		return curve.buildDesignMatrix(point);
	}
}
