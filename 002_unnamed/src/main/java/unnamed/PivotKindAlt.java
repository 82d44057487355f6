package unnamed;

/**
 * Angle units, each with its size in radians, the pivot unit angles are stored in.
 */
public enum PivotKindAlt implements ListItem, KeyStroke2 {
    RADIAN("Radian", "rad", 1.0),
    /**
     * The factor is radians per unit: for example, 90 degrees times PI/180 gives PI/2 radians.
     */
    DEGREE("Degree", "\u00b0", Math.PI / 180.0);

    /** The unit angles are stored in. */
    public static final PivotKindAlt PIVOT = RADIAN;

    /**
     * Angles are shown in degrees by default while they are stored in radians. volatile makes a
     * change seen by all threads.
     */
    private static volatile PivotKindAlt preferred = DEGREE;

    private final String name;
    private final String symbol;
    private final double factor;

    PivotKindAlt(final String name, final String symbol, final double factor) {
        this.name = name;
        this.symbol = symbol;
        this.factor = factor;
    }

    /** The unit angles are shown in. */
    public static PivotKindAlt preferred() {
        return preferred;
    }

    public static void setPreferred(final PivotKindAlt unit) {
        // Null resets to the stored unit, so preferred() never returns null.
        preferred = unit == null ? PIVOT : unit;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getLabel() {
        return this.symbol;
    }

    /** Radians in one of this unit. */
    @Override
    public double getFactor() {
        return this.factor;
    }

    @Override
    public Link getLink() {
        return Link.ANGLE;
    }

    @Override
    public ListItem getItem() {
        // Both constants give radians as their base.
        return PIVOT;
    }

    @Override
    public Preference getAction() {
        return Preference.ANGLE;
    }

    /** The unit angles are stored in. */
    @Override
    public KeyStroke2 getBase() {
        return PIVOT;
    }
}
