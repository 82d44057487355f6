package unnamed;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Length units, each with its size in metres, the pivot unit lengths are stored in.
 */
public enum LengthUnit2 implements ListItem {
    /**
     * The factor is the unit's size in metres: converting multiplies by the source factor and
     * divides by the target factor.
     */
    MILLIMETER("Millimetre", "mm", 0.001),
    CENTIMETER("Centimetre", "cm", 0.01),
    DECIMETER("Decimetre", "dm", 0.1),
    METRE("Metre", "m", 1.0),
    INCH("Inch", "in", 0.0254);

    /** The unit lengths are stored in. */
    public static final LengthUnit2 PIVOT = METRE;

    /**
     * Shared by all callers, as a static. setCurrent turns null into PIVOT, so this is never null.
     */
    private static LengthUnit2 current = METRE;

    private final String name;
    private final String symbol;
    private final double factor;

    LengthUnit2(String name, String symbol, double factor) {
        this.name = name;
        this.symbol = symbol;
        this.factor = factor;
    }

    /** @return the unit lengths are shown in */
    public static LengthUnit2 getCurrent() {
        return current;
    }

    public static void setCurrent(LengthUnit2 unit) {
        current = unit == null ? PIVOT : unit;
    }

    /** @return the unit lengths are shown in */
    public static LengthUnit2 instance() {
        return getCurrent();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public double getFactor() {
        return factor;
    }

    @Override
    public Link getLink() {
        return Link.LENGTH;
    }

    /**
     * Every unit answers the pivot unit here, whatever its own factor.
     */
    @Override
    public ListItem getItem() {
        return PIVOT;
    }

    /** @return a length of the given value in this unit */
    public Debug<LengthUnit2> of(double value) {
        return new Debug<>(this, value);
    }

    /** @return the value, given in this unit, in the target unit */
    public double convert(double value, LengthUnit2 target) {
        // Example: 2 inches to centimetres is 2 * 0.0254 / 0.01 = 5.08.
        return value * factor / target.factor;
    }

    /** @return the value, given in unit from, in unit to */
    public static double convert(double value, LengthUnit2 from, LengthUnit2 to) {
        return from.convert(value, to);
    }

    /** @return a length given in the pivot unit, written in this unit with the decimals and the unit's symbol */
    public String format(double pivotValue, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        // pivotValue is in metres. Example: 1.5 with MILLIMETER and 0 decimals gives "1,500 mm" in
        // an English locale, because NumberFormat groups digits by default.
        return format.format(PIVOT.convert(pivotValue, this)) + " " + symbol;
    }

    /** @return a regular expression matching a unit symbol after a number, with the blanks before it */
    public String iconPattern() {
        // Lists the symbols of all units, not only this one.
        StringBuilder pattern = new StringBuilder("\\s*(?:");
        LengthUnit2[] units = values();
        for (int i = 0; i < units.length; i++) {
            if (i > 0)
                pattern.append('|');
            pattern.append(Pattern.quote(units[i].symbol));
        }
        // The lookahead refuses a symbol followed by a letter, so the "m" alternative never
        // matches the first letter of a longer word.
        return pattern.append(")(?![\\p{L}])").toString();
    }

    /**
     * Reads a length typed by the user: a number in the current locale, optionally followed by the symbol of a unit.
     *
     * @param text typed text
     * @return the length in the current unit, or null when the text is no number
     */
    public static Double parseValue(String text) {
        if (text == null)
            return null;
        String s = text.trim();
        LengthUnit2 unit = getCurrent();
        LengthUnit2 typed = null;
        for (LengthUnit2 u : values()) {
            // The longest matching symbol wins, so "5mm" reads as millimetres. A symbol counts
            // only when text precedes it and that text does not end in a letter. So "m" alone, or
            // the "m" in "5dm", is not taken as metres.
            if (s.endsWith(u.symbol) && (typed == null || u.symbol.length() > typed.symbol.length())) {
                String number = s.substring(0, s.length() - u.symbol.length());
                if (!number.isEmpty() && !Character.isLetter(number.charAt(number.length() - 1)))
                    typed = u;
            }
        }
        if (typed != null)
            s = s.substring(0, s.length() - typed.symbol.length()).trim();
        if (s.isEmpty())
            return null;
        ParsePosition position = new ParsePosition(0);
        Number number = NumberFormat.getNumberInstance(Locale.getDefault()).parse(s, position);
        // Falls back to Double.valueOf when the locale parse reads nothing or stops short of the
        // end. Example: "1e3" parses as 1 and stops at the "e"; Double.valueOf reads 1000.
        if (number == null || position.getIndex() != s.length()) {
            try {
                number = Double.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        double value = number.doubleValue();
        // Text without a symbol is taken as already in the current unit. Example: current unit
        // CENTIMETER, "2 in" gives 5.08.
        return typed == null ? value : typed.convert(value, unit);
    }

    /**
     * Reads a length as files write it: a plain number (dot decimals), optionally followed by the symbol of a unit;
     * a number without a symbol is in metres.
     *
     * @return the length in the target unit
     * @throws NumberFormatException when the text is no such length
     */
    public static double parseLength(String text, LengthUnit2 target) {
        // Unlike parseValue, a missing symbol means metres whatever the current unit. The longest
        // matching symbol wins.
        String s = text.trim();
        LengthUnit2 typed = METRE;
        int symbolLength = 0;
        for (LengthUnit2 u : values()) {
            if (s.endsWith(u.symbol) && u.symbol.length() > symbolLength) {
                typed = u;
                symbolLength = u.symbol.length();
            }
        }
        // Text that is only a symbol, such as "mm", leaves an empty number and throws
        // NumberFormatException. Example: "25.4mm" to INCH is 25.4 * 0.001 / 0.0254 = 1.0.
        double value = Double.parseDouble(s.substring(0, s.length() - symbolLength).trim());
        return typed.convert(value, target);
    }
}
