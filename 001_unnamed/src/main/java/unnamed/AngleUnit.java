/*
 * Lists the angle units, each with a display name, a symbol returned as its label, and a factor.
 * Every unit reports degrees (PIVOT) as its base and item, and the angle link and preference.
 */
package unnamed;

/**
 * The units angles are shown in. Angles are stored in degrees, the pivot unit.
 */
public enum AngleUnit implements ListItem, KeyStroke2 {
    /**
     * The factor is the number of degrees in one radian, 180/π, about 57.2958; degrees, the pivot,
     * have 1.0.
     */
    RADIAN("Radian", "rad", 180.0 / Math.PI),
    PIVOT("Degree", "\u00b0", 1.0);

    private final String name;
    private final String symbol;
    private final double factor;

    AngleUnit(String name, String symbol, double factor) {
        this.name = name;
        this.symbol = symbol;
        this.factor = factor;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return symbol;
    }

    @Override
    public double getFactor() {
        return factor;
    }

    @Override
    public Link getLink() {
        return Link.ANGLE;
    }

    @Override
    public ListItem getItem() {
        return PIVOT;
    }

    @Override
    public Preference getAction() {
        return Preference.ANGLE;
    }

    @Override
    public KeyStroke2 getBase() {
        // Returns PIVOT for every unit, including PIVOT itself.
        return PIVOT;
    }
}
