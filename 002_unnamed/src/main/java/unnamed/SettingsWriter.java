package unnamed;

import java.io.PrintWriter;

/**
 * Writes settings as lines of "key=value".
 */
public class SettingsWriter {

	/** The entry as one line: the key, '=' and the value (empty for null). */
	public String format(String key, String value) {
		// Null and empty values give the same line, "key=", and neither part is escaped.
		return key + '=' + (value == null ? "" : value);
	}

	/** Writes the entry as one line. */
	public void writeEntry(PrintWriter out, String key, String value) {
		out.println(format(key, value));
	}
}
