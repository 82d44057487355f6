package unnamed;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Units of the values users type: lengths, with the metre as base, and durations, with the millisecond as base.
 */
public enum LengthUnit implements KeyStroke2 {
    /**
     * Each factor is the unit's size in its base: 1 in is 0.0254 m, and 1 min is 60,000 ms.
     */
    MILLIMETER("mm", 0.001, false),
    CENTIMETER("cm", 0.01, false),
    DECIMETER("dm", 0.1, false),
    METRE("m", 1.0, false),
    INCH("in", 0.0254, false),
    MILLISECONDS("ms", 1.0, true),
    SECONDS("s", 1000.0, true),
    MINUTES("min", 60_000.0, true),
    HOURS("h", 3_600_000.0, true),
    DAY("d", 86_400_000.0, true);

    /** The unit lengths are stored in. */
    public static final LengthUnit PIVOT = METRE;

    private static LengthUnit current = METRE;

    private final String symbol;
    private final double factor;
    private final boolean time;

    LengthUnit(String symbol, double factor, boolean time) {
        this.symbol = symbol;
        this.factor = factor;
        this.time = time;
    }

    public String getSymbol() {
        return symbol;
    }

    /** @return the size of the unit in the base unit of its kind (metre or millisecond) */
    public double getFactor() {
        return factor;
    }

    /** @return whether the unit measures durations */
    public boolean isTime() {
        return time;
    }

    /** @return the length unit values are shown in */
    public static LengthUnit current() {
        return current;
    }

    public static void setCurrent(LengthUnit unit) {
        // Null and time units fall back to the metre, so the current unit is always a length.
        current = unit == null || unit.time ? PIVOT : unit;
    }

    /** @return a value given in a unit, in the base unit of its kind */
    public static double toBase(double value, LengthUnit unit) {
        // For example, toBase(2, MINUTES) is 120,000 ms.
        return value * unit.factor;
    }

    /** @return a value given in a unit, in the base unit of its kind */
    public static double convert(double value, LengthUnit unit) {
        return toBase(value, unit);
    }

    /** @return a value given in this unit, in the target unit of the same kind */
    public double convert(double value, LengthUnit target, boolean checkKind) {
        // With checkKind false, a length and a time convert by their factors alone.
        if (checkKind && time != target.time)
            throw new IllegalArgumentException("Cannot convert " + this + " to " + target);
        // For example, 3 in to cm is 3 × 0.0254 / 0.01 = 7.62.
        return value * factor / target.factor;
    }

    /**
     * Reads a length typed as a number in the current locale, optionally followed by the symbol of a length unit.
     *
     * @return the length in the current unit, or null when the text is no number
     */
    public static Double parseValue(String text) {
        if (text == null)
            return null;
        String s = text.trim();
        LengthUnit typed = null;
        for (LengthUnit u : values()) {
            // Takes the longest length symbol that ends the text, follows something other than a
            // letter, and leaves a number before it. In "5dm" the "m" is refused because 'd' comes
            // before it, so "dm" is taken.
            if (!u.time && s.endsWith(u.symbol) && s.length() > u.symbol.length()
                    && !Character.isLetter(s.charAt(s.length() - u.symbol.length() - 1))
                    && (typed == null || u.symbol.length() > typed.symbol.length()))
                typed = u;
        }
        if (typed != null)
            s = s.substring(0, s.length() - typed.symbol.length()).trim();
        // Blank text gives null.
        if (s.isEmpty())
            return null;
        ParsePosition position = new ParsePosition(0);
        // The locale's format must read the whole text; when it stops early or fails, Java's
        // double syntax is tried, so "1e3" reads as 1000.
        Number number = NumberFormat.getNumberInstance(Locale.getDefault()).parse(s, position);
        if (number == null || position.getIndex() != s.length()) {
            try {
                number = Double.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        double value = number.doubleValue();
        // A number without a symbol is taken as already in the current unit; "10cm" with the metre
        // current gives 0.1.
        return typed == null ? value : typed.convert(value, current, true);
    }

    @Override
    public String getLabel() {
        return symbol;
    }

    /** @return the preference of lengths, or of plain numbers for the time units */
    @Override
    public Preference getAction() {
        return time ? Preference.NUMBER : Preference.LENGTH;
    }

    @Override
    public KeyStroke2 getBase() {
        return time ? MILLISECONDS : PIVOT;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
