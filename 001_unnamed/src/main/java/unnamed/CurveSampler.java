/*
 * Stores x,y samples and acts as the model for fitting y = Ax^2 + Bx + C: value evaluates the
 * quadratic at every stored x for coefficients {A, B, C}, and jacobian wraps the design matrix in
 * a CurveJacobian. Both outputs have one row per sample, in insertion order.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.DifferentiableMultivariateVectorFunction;
import org.apache.commons.math3.analysis.MultivariateMatrixFunction;

public class CurveSampler implements DifferentiableMultivariateVectorFunction, Serializable {

	private static final long serialVersionUID = 7072187082052755854L;
	private List<Double> xValues = new ArrayList();
	private List<Double> yValues = new ArrayList();
	
	public void addSample(double x, double y) {
		xValues.add(x);
		yValues.add(y);
	}
	
	public double[] getYValues() {
		double[] values = new double[yValues.size()];
		for (int i = 0; i < yValues.size(); ++i) {
			values[i] = yValues.get(i);
		}
		return values;
	}
	
	/**
	 * function sought is
	 * Ax^2 + Bx + C, seeking values for 
	 * A, B and C for set of x, y data points
	 */
	
	final double[][] buildDesignMatrix(double[] point) {
		// Each row is [x^2, x, 1], the partial derivatives with respect to A, B and C; for x = 2
		// the row is [4, 2, 1].
		double[][] designMatrix = new double[xValues.size()][3];
		
		for (int i = 0; i < designMatrix.length; ++i) {
				designMatrix[i][0] = xValues.get(i) * xValues.get(i);
				designMatrix[i][1] = xValues.get(i);
				designMatrix[i][2] = 1;
		}

		return designMatrix;
	}


	@Override
	public double[] value(double[] point) {
		double[] value = new double[xValues.size()];
		for (int i = 0; i < value.length; ++i) {
			// Horner form reading point[0..2]: for point {1, 2, 3} and x = 2 it gives (1*2+2)*2+3
			// = 11.
			value[i] = (point[0] * xValues.get(i) + point[1]) * xValues.get(i) + point[2];
		}
		return value;
	}

	@Override
	public MultivariateMatrixFunction jacobian() {
		return new CurveJacobian(this);
	}

}
