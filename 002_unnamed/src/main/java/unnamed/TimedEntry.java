package unnamed;

import java.util.Calendar;

/**
 * An entry with a title and a start and end time. The times are kept as calendars that callers
 * change in place.
 */
public class TimedEntry {

	private String title = "";
	/**
	 * Both calendars are final and handed out as they are, so callers change the entry's times in
	 * place.
	 */
	private final Calendar start = Calendar.getInstance();
	private final Calendar end = Calendar.getInstance();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Calendar getStart() {
		return start;
	}

	public Calendar getEnd() {
		return end;
	}
}
