/*
 * Parses lines of comma-separated name:value tokens. valuesFor and valuesArray pull one key's
 * value out of each line and keep one slot per line. parseRecords turns each line that holds at
 * least one well-formed pair into a PropertyStore.
 */
package unnamed;

import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParamParser {

	public static List<String> valuesFor(String[] lines, String key) {

		List<String> list = new ArrayList<>();

		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];

			// Tabs are removed before splitting, so they never reach names or values.
			line = line.replace("\t", "");

			String[] tokens = line.trim().split(",");

			boolean hasMatch = false;

			for (int k = 0; k < tokens.length; k++) {

				String val, tok = tokens[k].trim();

				String[] p = tok.trim().split(":");

				if (p.length >= 2) {
					val = p[1];

					String nam = p[0].trim();

					if (p.length > 2) {

						for (int n = 2; n < p.length; n++) {

							// A value holding colons splits into extra parts; for example
							// "time:10:30" gives three parts, and rejoining p[1] onward restores
							// "10:30".
							val += ":" + p[n];
						}
					}

					val = val.trim();

					if (nam.equals(key)) {
						
						list.add(val.trim());
						
						hasMatch = true;
						
						break;
					}
				}

			}

			// The null keeps results aligned with lines: three lines where only the second has the
			// key give [null, v, null].
			if (!hasMatch)
				list.add(null);
		}

		return list;
	}

	public static String[] valuesArray(String[] lines, String key) {

		List<String> list = valuesFor(lines, key);

		String[] array = new String[list.size()];

		int i = 0;

		for (Iterator<String> it = list.iterator(); it.hasNext();) {

			array[i] = it.next();

			i++;
		}

		return array;
	}

	/**
	 * Returns null for a null array; a line with no valid pair creates no store, so records need
	 * not line up with lines.
	 */
	public static ArrayList<PropertyStore> parseRecords(@Nullable2 String[] lines) {

		if (lines == null)
			return null;
		
		ArrayList<PropertyStore> list = new ArrayList<>();

		for (int i = 0; i < lines.length; i++) {
			
			PropertyStore store = null;
			
			String line = lines[i];

			line = line.replace("\t", "");

			String[] tk = line.trim().split(",");

			for (int k = 0; k < tk.length; k++) {
				
				String key, val, tok = tk[k].trim();

				String[] p = tok.trim().split(":");

				// Unlike valuesFor, a token with more than one colon is skipped here, and each
				// store is created only on the first valid pair of its line.
				if (p.length == 2) {
					
					key = p[0].trim();
					val = p[1].trim();

					if (store == null) {
					
						store = new PropertyStore();
					
						list.add(store);
					
					}
					
					store.set(key, (Object) val);
				
				}
			
			}
		
		}

		return list;
	}

}
