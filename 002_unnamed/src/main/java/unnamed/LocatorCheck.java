/*
 * Reports a locator that cannot be resolved: the constructor looks the station up in the given
 * context, and the finding is suppressed only when that lookup returned an element. A null or
 * empty station, or a null context, skips or fails the lookup, so the finding stays active.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Finding of kind {@linkplain Category#LOCATORCHECK_NOT_FOUND}; suppressed when the locator can be resolved.
 */
public class LocatorCheck implements Finding {
	private Category kind = Category.LOCATORCHECK_NOT_FOUND;
	private String name;
	private int code;
	private int index = -1;

	private String detail = Strings.EMPTY;

	private boolean active = true;

	public LocatorCheck(String name, int code, String station, Context2 context, boolean active) {
		this(name, code, station, context);
		this.active = active;
	}

	public LocatorCheck(String name, int code, String station, Context2 context) {
		this.name = name;
		this.code = code;

		Element2 geometry = null;
		if (Strings.isNotEmpty(station)) {
			detail = station;
			geometry = context != null ? context.lookup(station) : null;
		}
		// Resolution is decided once here; later changes to the context do not alter what
		// isSuppressed() returns.
		resolved = geometry != null;
	}

	@Override
	public Category getCategory() {
		return kind;
	}

	@Override
	public boolean isSuppressed() {
		return resolved;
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

	private boolean resolved;
}
