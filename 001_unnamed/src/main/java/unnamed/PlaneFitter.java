package unnamed;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import annotations.NonNull;
import geometry.AffineTransform2D;
import geometry.Axis;
import geometry.Matrix3d;
import geometry.Matrix4dExt;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple3d;

/* Fits planes to selected points */
public class PlaneFitter {

	/**
	 * Solves A x = b for x, using Gaussian elimination with partial pivoting.
	 * Returns true if a numerically non-singular solution was found.
	 */
	public static boolean solveLinearSystem(double[][] matrix, double[] rhs, double[] solution) {
		int n = rhs.length;

		// Forward elimination with partial pivoting
		for (int k = 0; k < n; k++) {
			// Find the best pivot row for numerical stability
			int pivotRow = k;
			for (int i = k + 1; i < n; i++)
				if (Math.abs(matrix[i][k]) > Math.abs(matrix[pivotRow][k]))
					pivotRow = i;

			// Swap rows in both the coefficient matrix and right-hand side
			double[] tmp = matrix[k];
			matrix[k] = matrix[pivotRow];
			matrix[pivotRow] = tmp;
			double t = rhs[k];
			rhs[k] = rhs[pivotRow];
			rhs[pivotRow] = t;

			// Detect singular or rank-deficient systems
			if (Math.abs(matrix[k][k]) <= Tolerances.PIVOT_EPSILON)
				return false; // singular

			// Eliminate entries below the pivot
			for (int i = k + 1; i < n; i++) {
				double factor = matrix[i][k] / matrix[k][k];
				rhs[i] -= factor * rhs[k];
				for (int j = k; j < n; j++)
					matrix[i][j] -= factor * matrix[k][j];
			}
		}

		// Back substitution to solve for solution vector
		for (int i = n - 1; i >= 0; i--) {
			double sum = 0.0;
			for (int j = i + 1; j < n; j++)
				sum += matrix[i][j] * solution[j];
			solution[i] = (rhs[i] - sum) / matrix[i][i];
		}

		return true;
	}

	/**
	 * Builds the 3x3 covariance matrix of the selected points and returns its
	 * eigenvalues and normalized eigenvectors, together with the centre and the
	 * boundaries of the points.
	 */
	public static Surface principalAxes(final List<?> disorgs, short[] selection) {
		final Surface result = new Surface();

		// Compute the centre
		double[] centre = new double[3];
		StatsUtil.accumulateSums(disorgs, selection, centre);
		result.bounds = new Point3dExt(centre[0], centre[1], centre[2]);

		// Build the covariance matrix
		final Matrix M = PlaneFitter.covarianceMatrix(disorgs, selection, centre);

		// Compute eigenvalues and eigenvectors
		final EigenvalueDecomposition eig = M.eig();
		final Matrix eigenvalues = eig.getD();

		result.values = new double[3];
		for (int j = 0; j < 3; ++j)
			result.values[j] = eigenvalues.get(j, j);

		// Find the indices of the smallest and largest eigenvalues
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int j = 0; j < 3; ++j) {
			if (result.values[j] < min) {
				min = result.values[j];
				result.count = j;
			}

			if (result.values[j] > max) {
				max = result.values[j];
				result.level = j;
			}
		}

		Matrix V = eig.getV();
		result.faces = new Vector3Ext[3];
		for (int j = 0; j < 3; ++j) {
			result.faces[j] = new Vector3Ext(V.get(0, j), V.get(1, j), V.get(2, j));
			result.faces[j].normalize();
		}

		Projector projector = new Projector();
		projector.setOrigin((Tuple3d) result.bounds);
		projector.setAxes(result.faces[0], result.faces[1], false, false);

		// Compute the boundaries
		result.owner = new BoundingBox2();
		result.owner.computeBounds(disorgs, selection);
		return result;
	}

	/**
	 * Finds the plane that minimizes the mean square residual of a set of selected
	 * points. That is, minimizes the mean of squares of the distance of points from
	 * the plane.
	 */
	public static double planeFitError(final List<?> disorgs, short[] selection, double[] errorDst, double[] normal,
			double[] centre) {
		// Compute the centre
		StatsUtil.accumulateSums(disorgs, selection, centre);

		// Build the covariance matrix
		final Matrix M = PlaneFitter.covarianceMatrix(disorgs, selection, centre);

		// Compute eigenvalues and eigenvectors
		final EigenvalueDecomposition eig = M.eig();
		final Matrix eigenvalues = eig.getD();

		double[] values = new double[3];
		for (int j = 0; j < 3; ++j)
			values[j] = eigenvalues.get(j, j);

		// Select the axis of the smallest eigenvalue
		int N = 0;
		double L = values[0];

		if (values[1] < L) {
			N = 1;
			L = values[1];
		}

		if (values[2] < L) {
			N = 2;
			L = values[2];
		}

		Matrix Vt = eig.getV();

		for (int j = 0; j < 3; ++j)
			normal[j] = Vt.get(j, N);

		Vector3Ext normalVec = new Vector3Ext(normal[0], normal[1], normal[2]);
		normalVec.normalize();

		// Accumulate the squared distances of the selected points from the plane
		BiPredicate<Object, double[]> predicate = CollectionUtil.pointPredicate(disorgs);
		if (predicate == null)
			return Double.POSITIVE_INFINITY;

		double[] data = new double[3];
		Counter2 stage = new Counter2(0);
		Counter2 total = new Counter2(0);
		DoubleHolder distSum = new DoubleHolder(0.0);

		disorgs.forEach(o -> {
			if (predicate.test(o, data) && (selection == null || selection[stage.get()] == 1)) {
				double distance = VectorMath.planeDistance(data[0], data[1], data[2], centre[0], centre[1], centre[2],
						normalVec.x, normalVec.y, normalVec.z);

				distance *= distance;

				if (errorDst != null)
					errorDst[stage.get()] = distance;

				distSum.setValue(distSum.getValue() + distance);
				total.increment();
			}

			stage.increment();
		});

		if (total.get() == 0)
			return Double.POSITIVE_INFINITY;

		return distSum.getValue() / total.get();
	}

	private static void runSyntheticTest(int circles, int points, double noise) {
		Log.Logs.debug(stringTable[4]);
		Log.Logs.debug(stringTable[1]);
		Log.Logs.debug(stringTable[5]);
		List<Point3dExt> data = new ArrayList<Point3dExt>();
		for (int cr = 0; cr < circles; cr++)
			for (int cp = 0; cp < points; cp++)
				data.add(new Point3dExt(cr, cp,
						(float) (Math.random() - 0.5) * (float) noise));
		short[] selected = new short[data.size()];
		for (int cp = 0; cp < selected.length; cp++)
			selected[cp] = (short) 1;
		double[] W = new double[data.size()];
		double[] coeff = new double[3];
		double error1 = planeFitError(data, selected, W, coeff,
				new double[3]);
		Vector3Ext normalVec = new Vector3Ext(coeff[0], coeff[1], coeff[2]);
		Log.Logs.debug(stringTable[3] + normalVec);
		Log.Logs.debug(stringTable[7] + error1);
	}

	private static void runRandomTrials() {
		double epsilon0 = 1.0E-3;
		Random random = new Random(0);
		List<Point3> data1 = CircleTables.points;
		int times = 1000000;
		Log.Logs.debug(stringTable[8] + times + "");
		for (int iter = 0; iter < times; iter++) {
			List<Point3dExt> facet = new ArrayList<Point3dExt>();
			double ax = -1.0 + 2.0 * random.nextDouble();
			double ay = -1.0 + 2.0 * random.nextDouble();
			double az = -1.0 + 2.0 * random.nextDouble();
			Vector3Ext normalAxis = new Vector3Ext(ax, ay, az);
			normalAxis.normalize();
			Projector facetF = new Projector();
			facetF.setAxis((Axis) normalAxis, false);
			Matrix4dExt fm = facetF.getMatrix();
			double sx = random.nextDouble();
			double sy = random.nextDouble();
			double sz = random.nextDouble();
			for (Point3 poX : data1) {
				Point3dExt tp = new Point3dExt(
						sx * poX.getX(), sx * poX.getY(), sz / 2d);
				fm.transform(tp);
				facet.add(tp);
			}
			for (Point3 poX : data1) {
				Point3dExt tp = new Point3dExt(
						sy * poX.getX(), sy * poX.getY(), -sz / 2d);
				fm.transform(tp);
				facet.add(tp);
			}
			Surface mfacet = PlaneFitter.principalAxes(
					facet,
					(short[]) null);
			boolean good = false;
			for (int ca = 0; ca < 3; ca++) {
				double dotProduct = VectorMath.dot((Axis) mfacet.faces[ca],
						(Axis) normalAxis);
				if (Math.abs(dotProduct) > 1 - epsilon0) {
					good = true;
					break;
				}
			}
			if (!good) {
				Log.Logs.error(stringTable[6] + (iter + 1) + stringTable[0]);
			}
		}
		Log.Logs.debug(stringTable[2]);
	}

	/**
	 * Fits a line through the points: a frame at their centre whose z axis runs
	 * along the direction of largest spread, pointing from the first point towards
	 * the last. Null for fewer than two points or points that don't spread.
	 */
	public static Material2 fit(final List<? extends Tuple3d> points) {
		if (points == null || points.size() < 2)
			return null;

		final int n = points.size();
		double cx = 0.0, cy = 0.0, cz = 0.0;
		for (Tuple3d p : points) {
			cx += p.x;
			cy += p.y;
			cz += p.z;
		}
		cx /= n;
		cy /= n;
		cz /= n;

		final double[][] covariance = new double[3][3];
		for (Tuple3d p : points) {
			final double[] d = { p.x - cx, p.y - cy, p.z - cz };
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					covariance[i][j] += d[i] * d[j];
		}

		final EigenvalueDecomposition eig = new Matrix(covariance).eig();
		final Matrix values = eig.getD();
		int largest = 0;
		for (int j = 1; j < 3; j++)
			if (values.get(j, j) > values.get(largest, largest))
				largest = j;
		if (!(values.get(largest, largest) > 0.0))
			return null;

		final Matrix vectors = eig.getV();
		final geometry.Vector3dExt axis = new geometry.Vector3dExt(vectors.get(0, largest), vectors.get(1, largest),
				vectors.get(2, largest));
		axis.normalize();
		final Tuple3d first = points.get(0);
		final Tuple3d last = points.get(n - 1);
		if ((last.x - first.x) * axis.x + (last.y - first.y) * axis.y + (last.z - first.z) * axis.z < 0.0)
			axis.negate();

		final Material2 frame = new Material2();
		frame.setOrigin(new Point3dExt(cx, cy, cz));
		frame.setAxis(axis, false);
		return frame;
	}

	/**
	 * Computes the best matching plane for the points and returns a
	 * projector into the plane.
	 */
	public static Projector fitPlane(final List<?> disorgs) {
		final Surface surface = PlaneFitter.principalAxes(disorgs, (short[]) null);

		Projector projector = new Projector();
		projector.setOrigin((Tuple3d) surface.bounds);
		projector.setAxes(surface.faces[0], surface.faces[1], true, true);
		return projector;
	}

	private static String[] strings;
	private static final String[] stringTable;

	static {
		String[] decoded = new String[9];
		int count = 0;
		String[] table = new String[1];
		String data = "";
		int dataLength = "".length();
		char partLength = '!';
		updateStrings(table);
		int offset = -1;
		outer:
		while (true) {
			int key = 49;
			offset++;
			String part = data.substring(offset, offset + partLength);
			int stage = -1;
			while (true) {
				// Each part is XOR-decoded with the key and a fixed 7-entry mask
				char[] chars = part.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 25;
							break;
						case 1:
							mask = 80;
							break;
						case 2:
							mask = 86;
							break;
						case 3:
							mask = 85;
							break;
						case 4:
							mask = 34;
							break;
						case 5:
							mask = 10;
							break;
						default:
							mask = 24;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();

				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((offset += partLength) < dataLength) {
							partLength = data.charAt(offset);
							break;
						}
						stringTable = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((offset += partLength) < dataLength) {
							partLength = data.charAt(offset);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						partLength = '\b';
						offset = -1;
						break;
				}
				key = 3;
				offset++;
				part = data.substring(offset, offset + partLength);
				stage = 0;
			}
		}
	}

	public static void updateStrings(String[] strings) {
		PlaneFitter.strings = strings;
	}

	public static void setStrings(String[] strings) {
		updateStrings(strings);
	}

	public static String[] getStrings() {
		return strings;
	}

	private static Matrix covarianceMatrix(final List<?> disorgs, short[] selection,
										   double[] origin) {

		// Predicate extracting the coordinates of a list element
		BiPredicate<Object, double[]> predicate =
				CollectionUtil.pointPredicate(disorgs);
		if (predicate == null)
			return null;

		double originX = origin[0];
		double originY = origin[1];
		double originZ = origin[2];

		double[][] M = new double[3][3];

		// Clear entries
		for (int j = 0; j < 3; ++j)
			for (int k = 0; k < 3; ++k) {
				M[j][k] = 0;
			}

		double[] data = new double[3];
		Counter2 stage = new Counter2(0);
		Counter2 steps = new Counter2(0);

		// Accumulate the products of the offsets of every selected point
		disorgs.forEach(o -> {
			if (predicate.test(o, data) && (selection == null || selection[stage.get()] == 1)) {
				double x = data[0];
				double y = data[1];
				double z = data[2];
				M[0][0] += (x - originX) * (x - originX);
				M[0][1] += (x - originX) * (y - originY);
				M[0][2] += (x - originX) * (z - originZ);
				M[1][1] += (y - originY) * (y - originY);
				M[1][2] += (y - originY) * (z - originZ);
				M[2][2] += (z - originZ) * (z - originZ);
				steps.increment();
			}

			stage.increment();
		});

		M[1][0] = M[0][1];
		M[2][0] = M[0][2];
		M[2][1] = M[1][2];

		for (int j = 0; j < 3; ++j)
			for (int k = 0; k < 3; ++k) {
				M[j][k] /= steps.get();
			}

		return new Matrix(M);
	}


	/**
	 * Converts an AffineTransform2D object to a JAMA matrix.
	 */
	public static Matrix toMatrix3f(@NonNull AffineTransform2D transform) {
		double[][] m = new double[3][3];

		m[0][0] = transform.m00;
		m[0][1] = transform.m01;
		m[0][2] = transform.m02;
		m[1][0] = transform.m10;
		m[1][1] = transform.m11;
		m[1][2] = transform.m12;
		m[2][0] = transform.m20;
		m[2][1] = transform.m21;
		m[2][2] = transform.m22;

		return new Matrix(m);
	}

	/**
	 * Converts a Matrix3d object to a JAMA matrix.
	 */
	public static Matrix toMatrix3d(@NonNull Matrix3d matrix3d) {
		double[][] m = new double[3][3];

		m[0][0] = matrix3d.m00;
		m[0][1] = matrix3d.m01;
		m[0][2] = matrix3d.m02;
		m[1][0] = matrix3d.m10;
		m[1][1] = matrix3d.m11;
		m[1][2] = matrix3d.m12;
		m[2][0] = matrix3d.m20;
		m[2][1] = matrix3d.m21;
		m[2][2] = matrix3d.m22;

		return new Matrix(m);
	}

}
