package unnamed;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Length units. Each knows how many metres one of it is and the symbol it is written with. One
 * unit is the current one, in which lengths are shown to the user.
 */
public enum UnitSystem implements KeyStroke2 {
    METRE(1.0, "m"),
    DECIMETER(0.1, "dm"),
    CENTIMETER(0.01, "cm"),
    MILLIMETER(0.001, "mm"),
    INCH(0.0254, "in");

    /**
     * Volatile, so a unit set on one thread is seen by the others.
     */
    private static volatile UnitSystem current = METRE;

    private final double factor;
    private final String symbol;

    UnitSystem(final double factor, final String symbol) {
        this.factor = factor;
        this.symbol = symbol;
    }

    /** Metres in one of this unit. */
    public double getFactor() {
        return this.factor;
    }

    public String getSymbol() {
        return this.symbol;
    }

    /** The label shown in unit choosers: the symbol. */
    @Override
    public String getLabel() {
        return this.symbol;
    }

    @Override
    public Preference getAction() {
        return Preference.LENGTH;
    }

    /** The unit lengths are stored in: the metre. */
    @Override
    public KeyStroke2 getBase() {
        return METRE;
    }

    /** value of this unit expressed in the target unit. */
    public double convert(final double value, final UnitSystem target) {
        // Through metres: 2 in to cm is 2 * 0.0254 / 0.01 = 5.08.
        return value * this.factor / target.factor;
    }

    /** A length of value in this unit. */
    public Measure<UnitSystem> of(final double value) {
        return new Measure<>(this, value);
    }

    /**
     * A regular expression matching any unit symbol that follows a number, with the blanks before
     * it, so that replacing its matches by "" leaves the bare numbers.
     */
    public String getStripPattern() {
        final StringBuilder sb = new StringBuilder("(?<=\\d)\\s*(?:");
        // values() returns a new array, so sorting it leaves the order of the constants as it is.
        final UnitSystem[] units = values();
        // longer symbols first, so that "mm" is not read as "m" followed by "m"
        Arrays.sort(units, (a, b) -> b.symbol.length() - a.symbol.length());
        for (int i = 0; i < units.length; i++) {
            if (i > 0) {
                sb.append('|');
            }
            // Symbols are quoted, so no symbol is read as regex syntax.
            sb.append(Pattern.quote(units[i].symbol));
        }
        // The lookbehind takes only symbols after a digit, and the word boundary keeps "m" from
        // matching the start of a longer word; "12 mm" becomes "12".
        return sb.append(")\\b").toString();
    }

    /** The unit lengths are shown in. */
    public static UnitSystem getCurrent() {
        return current;
    }

    public static UnitSystem getInstance() {
        // Same as getCurrent().
        return current;
    }

    public static UnitSystem preferred() {
        // Same as getCurrent().
        return current;
    }

    public static void setCurrent(final UnitSystem unit) {
        current = unit;
    }
}
