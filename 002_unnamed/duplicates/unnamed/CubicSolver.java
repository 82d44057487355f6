package unnamed;

import java.io.IOException;

public class CubicSolver {
	// ax^3 + bx^2 + cx + d = 0
	public static double[] solveCubic(double a, double b, double c, double d) {
		Counter2[] state = AxisFitter.getState();
		double[] answers;
		double shiftSmallRealRoot = -b / 3.0 / a;
		double shiftedC = c / a - b * b / 3.0 / a / a;
		double shiftedD = b * b * b / a / a / a / 13.5 + d / a
				- b * c / 3.0 / a / a;
		// set very small values to zero
		if (Math.abs(shiftedC) < 1e-14) {
			shiftedC = 0;
		}
		if (Math.abs(shiftedD) < 1e-14) {
			shiftedD = 0;
		}
		double temp = shiftedD * shiftedD / 4.0 + shiftedC * shiftedC * shiftedC / 27.0;
		if (Math.abs(temp) < 1e-14) {
			temp = 0;
		}
		// NaN also takes the single-root branch
		if (!(temp <= 0)) {
			answers = new double[1];
			answers[0] = roundTo10Places(cbrtTerm(1, temp, shiftedD) + cbrtTerm(-1, temp, shiftedD) + shiftSmallRealRoot);
		} else {
			answers = new double[3];
			double cosInner = 0;
			double u = 0;
			if (shiftedC != 0) {
				double temp2 = -shiftedD / 2.0 / Math.sqrt(-shiftedC * shiftedC * shiftedC / 27.0);
				cosInner = temp2;
				u = Math.sqrt(-shiftedC / 3.0);
				if (state == null) {
					cosInner = 0;
					u = 0;
				}
			}
			double thetaUsed;
			if (Math.abs(Math.abs(cosInner) - 1) < 1e-14) {
				thetaUsed = -Math.PI * (cosInner - 1) / 2.0;
				if (state == null) {
					thetaUsed = Math.acos(cosInner);
				}
			} else {
				thetaUsed = Math.acos(cosInner);
			}
			for (int k = 0; k <= 2; k++) {
				answers[k] = roundTo10Places(2.0 * u * Math.cos((thetaUsed + 2 * k * Math.PI) / 3.0) + shiftSmallRealRoot);
			}
		}
		if (Counter2.getCount() == 0) {
			Counter2[] freshState = new Counter2[1];
			AxisFitter.setState(freshState);
		}
		return answers;
	}

	public static double cbrtTerm(double direction, double temp, double d) {
		double inner = (-d / 2.0 + direction * Math.sqrt(temp));
		return sign(inner) * Math.pow(Math.abs(inner), 1.0 / 3.0);
	}

	public static int sign(double x) {
		if (x > 0) {
			return 1;
		} else {
			if (x < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	public static double roundTo10Places(double x) {
		double rounded = sign(x) * Math.floor(Math.abs(x) * 10000000000.0 + 0.5) / 10000000000.0;
		return rounded;
	}

	public static void main(String[] args) throws IOException {      
		Counter2[] state = AxisFitter.getState();
		double a = 1E08;
		double b = 2.9998E08;
		double c = -59999;
		double d = 1;
		double[] answers = solveCubic(a, b, c, d);
		if (answers == null) {
			System.out.println(messages[0]);
			if (state != null) {
				return;
			}
		} 
		System.out.println(String.valueOf(answers.length) + messages[1]);
		int i = 0;
		for (; (state == null && i == 0) || i < answers.length; i++) {
			System.out.println(new StringBuilder(messages[2]).append(answers[i]).toString());
		}
	}

	// Decodes the message strings.
			static {String[] m = new String[3];
						int a = 0;
						String s = "";
						int dataLength = s.length();
						int pos = -1;String nopInput;char 	chunkLength = '\u000f';
						
						while (true) {pos++;nopInput = s.substring(pos,pos + chunkLength);
							char[] tc =nopInput.toCharArray();
							int itc = tc.length;
							int i = 0;
							int tcl = itc;
							char[] origin = tc;
							
							while (true) {
								if (tcl <= i) break;
								origin[i] = (char) (origin[i] ^ ((i % 7) == 3 ? 96: 
																((i % 7) == 0 ? 109: 
																((i % 7) == 5 ? 106: 
																((i % 7) == 1 ? 23: 
																((i % 7) == 2 ? 115: 
																((i % 7) == 4 ? 56: 29)))))) ^ '\u0004');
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
