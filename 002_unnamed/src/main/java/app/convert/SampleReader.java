package app.convert;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Pattern;

class SampleReader {

	final PatternSearch parent;

	private BufferedReader reader;
	private Scanner scanner;

	private String label;
	private String filePath;

	private Pattern headerPattern;
	private Pattern sizePattern;
	private Pattern rowPattern;
	private Pattern valuePattern;

	private String header;
	private int rowCount;
	private float position;
	private float step;
	private int valueCount;
	private int index;
	private long timestamp;

	SampleReader(PatternSearch parent, String inKey, String filePath) throws IOException {
		this.parent = parent;
		headerPattern = Pattern.compile(strings[0]);
		this.label = inKey;
		this.filePath = filePath;
		reader = new BufferedReader(new FileReader(filePath));
		sizePattern = Pattern.compile(strings[1] + inKey + strings[7]);		
		rowPattern = Pattern.compile(strings[4] + inKey + strings[5]);
		valuePattern = Pattern.compile(strings[3] + inKey + strings[2]);
	}

	public void start(float inValue, float step, String reference) throws IOException {
		header = PatternSearch.findString(sizePattern, reference, 1);
		timestamp = PatternSearch.findLong(headerPattern, header, 1);
		rowCount = PatternSearch.findInt(rowPattern, header, 1);
		valueCount = PatternSearch.findInt(valuePattern, header, 1) / 2;
		scanner = new Scanner(reader.readLine());
		scanner.skip(strings[6]);
		this.step = step / rowCount;
		position = inValue;
		index = 0;
	}

	public void reopen() throws IOException {
		reader.close();
		reader = new BufferedReader(new FileReader(filePath));

	}

	public void advance() {
		position += step;
		index += 1;
	}

	public boolean hasMore() {
		return index < rowCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public float getPosition() {
		return position;
	}

	public float getStep() {
		return step;
	}

	private int readInt() {
		return scanner.nextInt();
	}

	private long readLong() {
		return scanner.nextLong();
	}

	private float readFloat() {
		return scanner.nextFloat();
	}

	private double readDouble() {
		return scanner.nextDouble();
	}

	public int[] readInts() {
		advance();
		int[] out = new int[valueCount];
		for (int k = 0; k < valueCount; ++k) {
			out[k] = readInt();
		}
		return out;
	}
	
	public long[] readLongs() {
		advance();
		long[] out = new long[valueCount];
		for (int k = 0; k < valueCount; ++k) {
			out[k] = readLong();
		}
		return out;
	}

	public float[] readFloats() {
		advance();
		float[] out = new float[valueCount];
		for (int k = 0; k < valueCount; ++k) {
			out[k] = readFloat();
		}
		return out;
	}

	public double[] readDoubles() {
		advance();
		double[] out = new double[valueCount];
		for (int k = 0; k < valueCount; ++k) {
			out[k] = readDouble();
		}
		return out;
	}

	private static final String[] strings;

	// decodes the string table: each encoded chunk is followed by the length of the next one
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\u0011';
		int key = 39;
		boolean lastBlock = false;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 19;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 124;
					break;
				default:
					mask = 120;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < length) {
				chunkLength = data.charAt(offset);
			} else if (!lastBlock) {
				data = "";
				length = data.length();
				chunkLength = '\u000b';
				key = 3;
				offset = -1;
				lastBlock = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}

}
