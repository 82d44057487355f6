package unnamed;

import java.util.Date;

/**
 * An entry of a list of dated items: its label, its date and the data it stands for.
 */
public class ListEntry {

    private final String label;
    private final Date date;
    private final Object data;

    public ListEntry(String label, Date date, Object data) {
        this.label = label;
        // Date is mutable, so it is copied here and again on every get; null stays null.
        this.date = date == null ? null : new Date(date.getTime());
        this.data = data;
    }

    public String getLabel() {
        return label;
    }

    public Date getDate() {
        return date == null ? null : new Date(date.getTime());
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // A JList draws its entries with toString, so it shows the label.
        return label;
    }
}
