package unnamed;

import java.util.Date;

/**
 * An entry of a history list: its label, when it was made and the details it keeps.
 */
public class HistoryEntry {

    private final String label;

    private final Date date;

    private final Object details;

    public HistoryEntry(String label, Date date, Object details) {
        this.label = label;
        // Date is mutable, so it is copied both in and out. Changing the caller's Date therefore
        // never moves the entry's time. Null stays null.
        this.date = date == null ? null : new Date(date.getTime());
        this.details = details;
    }

    public String getLabel() {
        return label;
    }

    public Date getDate() {
        return date == null ? null : new Date(date.getTime());
    }

    public Object getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return label;
    }
}
