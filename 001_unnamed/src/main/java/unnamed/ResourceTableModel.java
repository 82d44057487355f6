/*
 * Table model filled from a tab-separated resource found beside the class: the first line gives
 * the column names and each later line becomes one row. If the resource cannot be read, a
 * generated grid of placeholder cells is used instead. Its five text constants come from two calls
 * to the static unpacking routine.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;

import javax.swing.table.DefaultTableModel;

class ResourceTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;
	
	final TableFrame owner;
	
	ResourceTableModel(final TableFrame r) {
		super();
		owner = r;
	}
	
	void load() {
		try {
			URL url = ResourceTableModel.class.getResource(strings[4]);
			// A null URL from getResource makes openStream throw inside loadFrom, whose own catch
			// then fills the default grid.
			loadFrom(url);
		} catch (Exception e) {
			e.printStackTrace();
			fillDefault();
		}
	}
	
	private void loadFrom(final URL url) {
		String line;
		try (InputStream stream = url.openStream()) {
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(stream));
			line = reader.readLine();
			String[] columns = line.split("\t");
			for(String c : columns)
				addColumn(c);
			while((line = reader.readLine()) != null) {
				String[] vals = line.split("\t");
				addRow(vals);
			}
		} catch (Exception e) {
			Log.Logs.error(strings[0] + Log.describe(e));
			fillDefault();
		}
	}
	
	private void fillDefault() {
		int columnCount = 6;
		int rowCount = 10;
		for(int i = 0; i < columnCount; i++)
			addColumn(strings[1] + (i+1));
		// The bound is inclusive, so eleven rows, numbered 0 to 10, are added, each with six
		// cells.
		for(int r = 0; r <= rowCount; r++) {
			String[] vals = new String[columnCount];
			for(int i = 0; i < vals.length; i++)
				vals[i] = strings[2] + r + strings[3] + (i + 1);
			addRow(vals);
		}
	}

	private final static String[] strings;

	static {
		String[] s = new String[5];
		int n = unpack("", 27, 75, s, 0);
		// The second call continues filling at the index the first call returned.
		unpack("", 7, 85, s, n);
		strings = s;
	}
	
	/** Decodes the length-prefixed pieces of {@code packed} into {@code out} from {@code index} on; returns the next free index. */
	private static int unpack(final String packed, int length, final int key, final String[] out, int index) {
		int pos = 0;
		while (true) {
			char[] c = packed.substring(pos, pos + length).toCharArray();
			int i = -1;
			while (c.length > ++i) {
				int k = (i % 7 == 0) ? 38 : (i % 7 == 1) ? 107 : (i % 7 == 2) ? 15 : (i % 7 == 3) ? 51 : (i % 7 == 4) ? 22 : (i % 7 == 5) ? 84 : 103;
				c[i] = (char)(c[i] ^ (key ^ k));
			}
			out[index++] = new String(c).intern();
			pos += length;
			if (pos >= packed.length())
				return index;
			length = packed.charAt(pos++);
		}
	}
	
}
