/*
 * Builds command lines from a decoded table of string pieces plus caller arguments, runs them
 * through Runtime.exec and waits for each process to end. The table is filled once by the static
 * initializer, and every method reads it.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs OS commands.
 * 
 */
public class CommandRunner {

	/**
	 * Throws FileNotFoundException when the path does not exist; otherwise it prefixes the name
	 * with a fixed command piece and blocks until that process exits.
	 */
	public static void launchFile(String fileName) throws IOException, InterruptedException {
		File file = new File(fileName);
		if (file.exists()) {
			String cmd = new StringBuilder(strings[6]).append(fileName).toString();
			Runtime.getRuntime().exec(cmd).waitFor();
		}
		else throw passThrough(new FileNotFoundException());
	}
	/**
	 * Joins fixed pieces around the executable, input and output arguments into one command and
	 * waits for it; the exit status is ignored.
	 */
	public static void runTool(String exec, String input, String output) throws IOException, InterruptedException {
		Runtime.getRuntime().exec(
				new StringBuilder(strings[1]).append(exec).append(strings[3]).append(input).append(strings[5])
				.append(output).append(strings[4]).toString()).waitFor();
	}
	public static String runAndReadLast(String exec, String arg) throws IOException, InterruptedException {
		Process p = Runtime.getRuntime()
				.exec(new StringBuilder(strings[2]).append(exec).append(strings[0]).append(arg).append("").toString());
		StringBuffer sb = new StringBuffer();
		String line;
		BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
		while ((line = stdInput.readLine()) != null)
			sb.append(line);
		// Output lines are concatenated without separators and then split on a fixed pattern. If
		// the text holds only pattern matches, split returns an empty array and the last-element
		// index throws.
		String[] output = sb.toString().split(strings[7]);
		// Standard output is drained before waiting, so the child cannot stall on a full pipe.
		p.waitFor();
		return output[output.length - 1];
	}
	private static IOException passThrough(IOException e) {
		return e;
	}
	private static final String[] strings;
	static {
		// Each pass takes offset characters after start and XORs each character with the mask and
		// a key that cycles over seven values. The character after the section gives the next
		// length. When a chunk ends, the loop switches once to a second chunk with its own length
		// and mask.
		String chunk = "";
		int subLen = chunk.length();
		String[] decoded = new String[8];

		int index = 0, start = -1;
		int offset = 6;
		int mask = 104;
		boolean secondChunk = false;
		for (;;) {
			start++;
			String section = chunk.substring(start, start + offset);

			char[] array = section.toCharArray();
			int position = 0;
			// the first character is decoded before the length is checked
			do {
				int xorValue = switch (position % 7) {
				case 0 -> 118;
				case 1 -> 101;
				case 2 -> 46;
				case 3 -> 113;
				case 4 -> 124;
				case 5 -> 60;
				default -> 10;
				};
				array[position] = (char) (array[position] ^ (mask ^ xorValue));
				++position;
			} while (position < array.length);
			section = new String(array).intern();

			decoded[index++] = section;
			if ((start += offset) < subLen) {
				offset = chunk.charAt(start);
				continue;
			}
			if (secondChunk)
				break;
			chunk = "";
			subLen = chunk.length();
			offset = 11;
			start = -1;
			mask = 44;
			secondChunk = true;
		}
		strings = decoded;
	}
}
