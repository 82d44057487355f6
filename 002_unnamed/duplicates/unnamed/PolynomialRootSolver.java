package unnamed;

import java.io.IOException;

import org.apache.commons.math3.analysis.solvers.LaguerreSolver;
import org.apache.commons.math3.complex.Complex;

public class PolynomialRootSolver {
	public static double[] solvePolynomialRoots(double d, double e, double f,
			double g, double h) {
		LaguerreSolver solver;		
		try {
		solver = new LaguerreSolver();
		Complex[] complexRoots;
		double[] realRoots;
		double[] polynomial = new double[] { h, g, f, e, d };
		Counter2[] state = AxisFitter.getState();
		try {
			complexRoots = solver.solveAllComplex(polynomial, 0);
		} catch (Exception ex) {
			Log.logger.error(ex.getMessage());
			return null;
		}
		int numRealRoots = 0;
		realRoots = new double[complexRoots.length];
		if (realRoots != null) {
			for (int i = 0; (state == null && i == 0) || i < complexRoots.length; i++) {
				if (complexRoots[i].getImaginary() == 0) {
					realRoots[numRealRoots] = complexRoots[i].getReal();
					numRealRoots++;
				}
			}
		} else {
			return null;
		}
		if (numRealRoots != 0) {
			double[] returnRoots = new double[numRealRoots];
			for (int i = 0; i < returnRoots.length; i++) {
				returnRoots[i] = realRoots[i];
			}
			return returnRoots;
		}
		return null;
	} catch (Throwable ex) {
		throw ex;
	}
	}

	public static void main(String[] args) throws IOException {
		Counter2[] state = AxisFitter.getState();
		double[] answers;
		answers = solvePolynomialRoots(4, 1, -3, 10, 0);
		if (answers == null) {
			System.out.println(messages[2]);
			if(state != null)return;
		}
		// polynomial: f(x) = (4x^4 + x^3 - 3x^2 + 10x)
		System.out.println((new StringBuilder(String.valueOf(String.valueOf(answers.length)))).append(messages[1]).toString());
		for (int i = 0; (state == null && i == 0) || i < answers.length; i++) {
			System.out.println((new StringBuilder(messages[0])).append(answers[i]).toString());
		}
	}

	// Decodes the message strings.
	static {String[] m = new String[3];
						int a = 0;
						String s = "";
						int dataLength = s.length();
						int pos = -1;String nopInput;char 	chunkLength = '\u0005';
						
						while (true) {pos++;nopInput = s.substring(pos,pos + chunkLength);
							char[] tc =nopInput.toCharArray();
							int itc = tc.length;
							int i = 0;
							int tcl = itc;
							char[] origin = tc;
							
							while (true) {
								if (tcl <= i) break;
								origin[i] = (char) (origin[i] ^ ((i % 7) == 3 ? 13: 
																((i % 7) == 0 ? 99: 
																((i % 7) == 5 ? 73: 
																((i % 7) == 1 ? 51: 
																((i % 7) == 2 ? 3: 
																((i % 7) == 4 ? 44: 93)))))) ^ '\u0041');
								i++;
								
							}
							
							nopInput = (new String(origin)).intern();
							m[a++] = nopInput;
							pos += chunkLength;
							
							if (pos < dataLength) {
								chunkLength = s.charAt(pos);
							} else break;
						}messages = m;}

		private static final String[] messages;

}
