package unnamed;

/**
 * A unit of time that durations are entered and shown in.
 */
public enum DurationUnit {
    MILLISECONDS(1L),
    SECONDS(1000L),
    MINUTES(60_000L),
    HOURS(3_600_000L),
    DAY(86_400_000L);

    private final long millis;

    DurationUnit(long millis) {
        this.millis = millis;
    }

    /** Milliseconds in one of this unit. */
    public long getMillis() {
        return millis;
    }

    /** amount of this unit in milliseconds. */
    public long toMillis(long amount) {
        // The long product wraps on overflow; for example, 2 HOURS gives 7200000.
        return amount * millis;
    }

    /** amount of unit in milliseconds. */
    public static double convert(double amount, DurationUnit unit) {
        // This works in double so fractions are kept; for example, 1.5 MINUTES gives 90000.0.
        return amount * unit.millis;
    }

    /** amount of unit in milliseconds. */
    public static double scaleOf(Number amount, DurationUnit unit) {
        return convert(amount.doubleValue(), unit);
    }
}
