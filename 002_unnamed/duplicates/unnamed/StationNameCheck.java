/*
 * Reports a station-name line check for a given source name and line code; the finding counts as
 * suppressed whenever a non-blank detail was supplied.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Finding of kind {@linkplain Category#LINECHECK_STATION_NAME}.
 */
public class StationNameCheck implements Finding {
	private Category kind = Category.LINECHECK_STATION_NAME;
	private String name;
	private int code;
	private int index = -1;

	private String detail = Strings.EMPTY;

	public StationNameCheck(String name, int code, String detail) {
		this.name = name;
		this.code = code;
		// A null or empty detail leaves the EMPTY default, while a whitespace-only detail such as
		// " " is stored but still yields isSuppressed() false because it is blank.
		if (Strings.isNotEmpty(detail)) {
			this.detail = detail;
		}
	}

	@Override
	public Category getCategory() {
		return kind;
	}

	@Override
	public boolean isSuppressed() {
		return Strings.isNotBlank(detail);
	}

	@Override
	public Map<String, EventListener> getProperties() {
		return new HashMap<String, EventListener>();
	}

	@Override
	public String getSource() {
		return name;
	}

	@Override
	public int getLine() {
		return code;
	}
}
