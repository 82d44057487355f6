package unnamed;

/**
 * A booked time span: an id, a note, when it was made, whether it is confirmed, and its start and
 * end in epoch milliseconds.
 */
public class Reservation {

    private final String id;
    private final String note;
    private final long createdMillis;
    private final boolean confirmed;
    private final long startMillis;
    private final long endMillis;

    public Reservation(final String id, final String note, final long createdMillis, final boolean confirmed,
            final long startMillis, final long endMillis) {
        // Nothing is checked: a null id or note and any start or end are kept as given.
        this.id = id;
        this.note = note;
        this.createdMillis = createdMillis;
        this.confirmed = confirmed;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public String getId() {
        return this.id;
    }

    public String getNote() {
        return this.note;
    }

    /** The note, shown as the reservation's title. */
    public String getTitle() {
        return this.note;
    }

    public long getCreatedMillis() {
        return this.createdMillis;
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public long getStartMillis() {
        return this.startMillis;
    }

    public long getEndMillis() {
        return this.endMillis;
    }

    /**
     * Same value as getStartMillis.
     */
    public long getStart() {
        return this.startMillis;
    }

    /**
     * Same value as getEndMillis.
     */
    public long getEnd() {
        return this.endMillis;
    }

    /** Length of the span in milliseconds. */
    public long getDuration() {
        // From 1000 to 4000 this is 3000. When the end is before the start the result is negative.
        return this.endMillis - this.startMillis;
    }
}
