package unnamed;

/**
 * Chooses the drawing period of the calendar views for a unit of durations.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** The shortest drawing period at least as long as one of the unit (see {@link DateUtil#fromDelta(long)}). */
    public static DateUtil from(DurationUnit unit) {
        // A null unit is passed on as a delta of zero milliseconds.
        return DateUtil.fromDelta(unit == null ? 0L : unit.getMillis());
    }
}
