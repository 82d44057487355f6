package unnamed;

import java.util.Date;

/**
 * A point in time, in milliseconds since 1970.
 */
public final class DateStamp {

    private final long millis;

    public DateStamp(long millis) {
        this.millis = millis;
    }

    public DateStamp(Date date) {
        // A null date throws NullPointerException.
        this(date.getTime());
    }

    public long getMillis() {
        return millis;
    }

    /** The time as a date. */
    public Date getTime() {
        // A new Date is returned each time, because Date is mutable and the stamp keeps only the
        // long.
        return new Date(millis);
    }
}
