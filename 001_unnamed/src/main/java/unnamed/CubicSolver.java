package unnamed;

import java.io.IOException;

/**
 * 三次方程求解器.
 * 
 */
public class CubicSolver {

	private static final String[] table;
	
	/**
	 * 求解实系数三次多项式的所有实根.
	 * 如果判别式不大于0（三个实根，可能有重根），则数组长度为3
	 * 如果存在1个实根和2个共轭复根，则数组长度为1
	 * 
	 * @param a 表示 y=ax^3+bx^2+cx+d中的a
	 * @param b 表示 y=ax^3+bx^2+cx+d中的b
	 * @param c 表示 y=ax^3+bx^2+cx+d中的c
	 * @param d 表示 y=ax^3+bx^2+cx+d中的d	
	 * @return 表示方程 y=ax^3+bx^2+cx+d的所有实根
	 */
	public static double[] solveCubic(double a, double b, double c, double d) {
		
		double r[] = null;
		double p, q, discriminant, first, second, third, phi;
		double sqrtP, theta, cosArg;
		
		//方程 y=a*x^3+b*x^2+c*x+d可以转换成 y=x^3+p*x+q
				
		p = c / a - b * b / 3.0 / a / a;
		q = b * b * b / a / a / a / 13.5 + d / a - b * c / 3.0 / a / a;
		
		//将接近0的值置为0
		
		p = (Math.abs(p) < 1e-14 ? 0.0 : p); 
		q = (Math.abs(q) < 1e-14 ? 0.0 : q); 
		
		discriminant = q * q / 4.0 + p * p * p / 27.0;
		discriminant = (Math.abs(discriminant) < 1e-14 ? 0.0 : discriminant);
				
		if(discriminant <= 0.0) {//三个实根
				
			r = new double[3];
			sqrtP = (p != 0.0) ? Math.sqrt(-p / 3.0) : 0.0;
			cosArg = (p != 0.0) ? -q / 2.0 / Math.sqrt(-p * p * p / 27.0) : 0.0;
			
			if(Math.abs(Math.abs(cosArg) - 1.0) < 1e-14)
				theta = -(Math.PI * (cosArg - 1.0) / 2.0);
			else
				theta = Math.acos(cosArg);		 				
			
			for(int i1 = 0; i1 <= 2; i1++)
				r[i1] = roundTo10Places(2.0 * sqrtP * Math.cos((theta + i1 * 2 * Math.PI) / 3.0) + (-b / 3.0 / a));
						
		}
		
		else{//只有一个实根

			first = cubicTerm(1.0, discriminant, q);
			second = cubicTerm(-1.0, discriminant, q);
			third = -b / 3.0 / a;
			phi = roundTo10Places(first + second + third);
			r = new double[1];
			r[0] = phi;
			
		}
		
		
		//数据为空时重新设置字符串数组
		
		if(Diagnostics.getData() == null){
			
			String[] array = new String[3];
			PlaneFitter.setStrings(array);				
			
		}
		

		//返回包含方程实根的数组
		
		return r;

	}	
 
	
	//cubicTerm总是返回一个真实的立方根
	
	public static double cubicTerm(double c, double d, double q){
		
		double t = -q / 2.0 + c * Math.sqrt(d);
		double y = sign(t) * Math.pow(Math.abs(t), 1.0 / 3.0);		
		return y;
	
	}
	
	//测试参数是负数，正数还是零	
	
	public static int sign(double x){
		
		return (x > 0.0) ? 1 : (x < 0.0) ? -1 : 0;
		
	}

	//舍入数字在小数点后10位
	
	public static double roundTo10Places(double in){
		
		return sign(in) * Math.floor(Math.abs(in) * 10000000000.0 + 0.5) / 10000000000.0;
		
	}


	public static void main(String[] args) throws IOException {

		double a = 100000000.0;
		double b = 299980000.0;
		double c = -59999.0;
		double d = 1.0;
		
		double[] s = solveCubic(a, b, c, d);	
		
		if(s == null){
        
			System.out.println(table[1]);
			return;
        
		}
    
	    System.out.println(s.length + table[0]);
    
	    for(int i = 0; i < s.length; i++){
	        
	        System.out.println(table[2] + s[i]);
        
	    }

	}

	//解码字符串表
	static {
		String[] strings = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u000f';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 57;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 89;
					break;
				case 3:
					mask = 94;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 112;
					break;
				}
				chars[index] = (char) (chars[index] ^ (35 ^ mask));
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
