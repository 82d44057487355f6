package unnamed;

import java.io.IOException;

import org.apache.commons.math3.analysis.solvers.LaguerreSolver;
import org.apache.commons.math3.complex.Complex;

public class PolynomialRootSolver {

	private static final String[] table;
	
	/**
	 * 求实系数多项式所有实根
	 * 
	 * @param a <code>ax^4+bx^3+cx^2+dx+e</code>中的系数a
	 * @param b <code>ax^4+bx^3+cx^2+dx+e</code>中的系数b
	 * @param c <code>ax^4+bx^3+cx^2+dx+e</code>中的系数c
	 * @param d <code>ax^4+bx^3+cx^2+dx+e</code>中的系数d
	 * @param e <code>ax^4+bx^3+cx^2+dx+e</code>中的系数e
	 * @return 如果存在实根 返回实根存放的数组，否则返回null
	 */
	public static double[] solvePolynomialRealRoots(double a, double b, double c, double d, double e) {
		
		LaguerreSolver ls = new LaguerreSolver();
		double[] v = new double[5];
		double rv[] = null;//真实的解
		int j = 0;
		int nSol = 0;
		Complex[] zArray = null;
		v[0] = e;
		v[1] = d;
		v[2] = c;
		v[3] = b;
		v[4] = a;
		
		try{

			zArray = ls.solveAllComplex(v, 0);
		}
		catch (Exception ex){

			Log.logger.error(ex.getMessage());
			return null;
		}
		

		rv = new double[zArray.length];
				
		if(rv == null)
			return null;
		
		for(int i = 0; i < zArray.length; i++){
			
			if(zArray[i].getImaginary() != 0.0)		
				continue;
			
			rv[j++] = zArray[i].getReal();
			nSol++;
			
		}

		if(nSol == 0)
			return null;
		else{
			
			double[] result = new double[nSol];

			for(int i = 0; i < nSol; i++){
			
				result[i] = rv[i];				
			
			}
			
			return result;
		
		}

	}

	public static void main(String[] args) throws IOException {

		double a = 4.0;
		double b = 1.0;
		double c = -3.0;
		double d = 10.0;
		double e = 0.0;
		double[] s = solvePolynomialRealRoots(a, b, c, d, e);
		
		if(s == null){
	        
			System.out.println(table[1]);
			return;
	        
		}
	    
	    System.out.println(s.length + table[2]);
	    
	    for(int i = 0; i < s.length; i++){
	        
	        System.out.println(table[0] + s[i]);
	        
	    }	

	}

	//解码字符串表
	static {
		String[] strings = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0005';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 41;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 113;
					break;
				default:
					mask = 101;
					break;
				}
				chars[index] = (char) (chars[index] ^ (51 ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += partLength) < dataLength) {
				partLength = data.charAt(offset);
				continue;
			}
			break;
		}
		table = strings;
	}
}
