package unnamed;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A value with its unit. Values of units with a size (length units) convert between units of one kind;
 * values of other units (counts, scalars) keep their value.
 *
 * @param <U> unit type
 */
public class Measure<U> extends Number implements Comparable<Measure<U>> {
    private static final long serialVersionUID = -3107448745962330120L;

    /** Display mode of the unit settings (0: units only, else units and formats). */
    private static int mode;

    /** State of the unit settings (0: not checked yet). */
    private static int state;

    private final U unit;
    private final double value;
    /** Fraction digits shown by {@link #format()}, negative for as many as needed. */
    private final int precision;

    public Measure(U unit, double value) {
        // A precision of -1 means none is fixed, so format shows up to six fraction digits.
        this(unit, value, -1);
    }

    private Measure(U unit, double value, int precision) {
        this.unit = unit;
        this.value = value;
        this.precision = precision;
    }

    public U getUnit() {
        return unit;
    }

    /** @return the unit, see {@link #getUnit()} */
    public U getFirst() {
        return unit;
    }

    public double getValue() {
        return value;
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int value) {
        mode = value;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }

    /**
     * @param value a measure, a number or a text as {@link #parse(String)} reads
     * @param unit  the unit the result is in
     * @return the value in the unit, null when it is none of those
     */
    @SuppressWarnings("unchecked")
    public static <U> Measure<U> of(Object value, U unit) {
        // A measure is converted, which throws IllegalArgumentException when its kind differs from
        // the target unit's.
        if (value instanceof Measure)
            return ((Measure<Object>) value).convert(unit);
        if (value instanceof Number)
            return new Measure<>(unit, ((Number) value).doubleValue());
        if (value instanceof String) {
            Measure<UnitSystem> parsed = parse((String) value);
            // Texts are always read as lengths, so a text converted to a unit of another kind
            // throws. A text that is no number gives null.
            return parsed == null ? null : ((Measure<Object>) (Measure<?>) parsed).convert(unit);
        }
        return null;
    }

    /**
     * Reads a length typed as a number in the current locale, optionally followed by a unit symbol.
     *
     * @return the length, in the current unit when no symbol is typed; null when the text is no number
     */
    public static Measure<UnitSystem> parse(String text) {
        if (text == null)
            return null;
        String s = text.trim();
        UnitSystem typed = UnitSystem.getCurrent();
        for (UnitSystem u : UnitSystem.values()) {
            String symbol = u.getSymbol();
            // A symbol counts only when something comes before it and the character before it is
            // no letter. The first unit that matches wins.
            if (s.endsWith(symbol) && s.length() > symbol.length()
                    && !Character.isLetter(s.charAt(s.length() - symbol.length() - 1))) {
                typed = u;
                s = s.substring(0, s.length() - symbol.length()).trim();
                break;
            }
        }
        ParsePosition position = new ParsePosition(0);
        // The locale parse stops at the first character it cannot read, so the position check
        // rejects trailing text.
        Number number = NumberFormat.getNumberInstance(Locale.getDefault()).parse(s, position);
        // Whatever the locale format rejects is tried with Double.valueOf, which also reads
        // exponent notation. An empty text fails both and gives null.
        if (number == null || position.getIndex() != s.length() || s.isEmpty()) {
            try {
                number = Double.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return new Measure<>(typed, number.doubleValue());
    }

    /**
     * @param value a stored value: a measure, returned as it is, or a text as {@link #parse(String)} reads
     * @return the value, null when it is none
     */
    public static Measure<?> parse(Object value) {
        if (value instanceof Measure)
            return (Measure<?>) value;
        // Any other value is read through its text.
        return value == null ? null : parse(value.toString());
    }

    /** @return the size of a unit in the base unit of its kind, 1 for units without size */
    private static double factor(Object unit) {
        // Only units with a size are scaled. The others count as 1, so conversion keeps their
        // value.
        if (unit instanceof UnitSystem)
            return ((UnitSystem) unit).getFactor();
        if (unit instanceof ListItem)
            return ((ListItem) unit).getFactor();
        if (unit instanceof LengthUnit)
            return ((LengthUnit) unit).getFactor();
        return 1.0;
    }

    /** @return the kind of quantity a unit measures */
    private static KeyGroup kind(Object unit) {
        if (unit instanceof UnitSystem)
            return KeyGroup.LENGTH;
        if (unit instanceof VolumeUnit)
            return KeyGroup.VOLUME;
        if (unit instanceof LengthUnit)
            return ((LengthUnit) unit).isTime() ? KeyGroup.NONE : KeyGroup.LENGTH;
        if (unit instanceof ListItem) {
            Link link = ((ListItem) unit).getLink();
            if (link == Link.LENGTH)
                return KeyGroup.LENGTH;
            if (link == Link.ANGLE)
                return KeyGroup.ANGLE;
        }
        return KeyGroup.NONE;
    }

    /** @return whether the value measures the given kind of quantity */
    public boolean isKind(KeyGroup group) {
        return kind(unit) == group;
    }

    public boolean hasGroup(KeyGroup group) {
        return isKind(group);
    }

    public boolean hasQuantity(KeyGroup group) {
        return isKind(group);
    }

    public boolean isCompatible(KeyGroup group) {
        return isKind(group);
    }

    public boolean isValidFor(KeyGroup group) {
        return isKind(group);
    }

    /** @return the kind of quantity the value measures */
    public KeyGroup getUnitGroup() {
        return kind(unit);
    }

    /** @return the bare number, without unit */
    public Measure<U> getAmount() {
        // The null unit has kind NONE, and format shows no symbol for it.
        return new Measure<>(null, value, precision);
    }

    /** @return the value multiplied by the factor, in the same unit */
    public Measure<U> scale(double factor) {
        return new Measure<>(unit, value * factor, precision);
    }

    public Measure<U> times(double factor) {
        return scale(factor);
    }

    /** @return the value rounded to the given number of fraction digits, shown with that many */
    public Measure<U> withPrecision(int fractionDigits) {
        // For example, 1.2345 with 2 digits gives 123.45, rounded to 123, then 1.23.
        double scale = Math.pow(10, fractionDigits);
        return new Measure<>(unit, Math.round(value * scale) / scale, fractionDigits);
    }

    /**
     * @return this value in the target unit
     * @throws IllegalArgumentException when the units measure different kinds of quantity
     */
    public <T> Measure<T> convert(T target) {
        // A null target or the same unit keeps the value unscaled, but the precision is dropped.
        if (target == null || target.equals(unit))
            return new Measure<>(target, value);
        KeyGroup from = kind(unit);
        if (from != kind(target))
            throw new IllegalArgumentException("Cannot convert " + unit + " to " + target);
        // Conversion goes through the base unit: 2 in a unit of factor 1000 becomes 2000 in a unit
        // of factor 1.
        return new Measure<>(target, value * factor(unit) / factor(target));
    }

    public <T> Measure<T> convertTo(T target) {
        return convert(target);
    }

    public <T> Measure<T> to(T target) {
        return convert(target);
    }

    public <T> Measure<T> valueIn(T target) {
        return convert(target);
    }

    /** @return the value with its precision (up to six fraction digits when it has none) and the unit's symbol */
    public String format() {
        // Without a precision the value shows 0 to 6 fraction digits: 1.5 as 1.5, and 1/3 as
        // 0.333333.
        return precision >= 0 ? format(precision) : format(0, 6);
    }

    public String formatText() {
        return format();
    }

    /** @return the value with the given number of fraction digits and the unit's symbol */
    public String format(int fractionDigits) {
        return format(fractionDigits, fractionDigits);
    }

    /** @return the value with the given number of fraction digits in the locale's notation, and the unit's symbol */
    public String format(int fractionDigits, Locale locale) {
        return format(fractionDigits, fractionDigits, locale != null ? locale : Locale.getDefault());
    }

    private String format(int minFractionDigits, int maxFractionDigits) {
        return format(minFractionDigits, maxFractionDigits, Locale.getDefault());
    }

    private String format(int minFractionDigits, int maxFractionDigits, Locale locale) {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        // Grouping is off, so 1234.5 shows without a thousands separator.
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        String symbol = unit instanceof UnitSystem ? ((UnitSystem) unit).getSymbol()
                : unit instanceof ListItem ? ((ListItem) unit).getLabel()
                : unit instanceof LengthUnit ? ((LengthUnit) unit).getSymbol() : null;
        String text = format.format(value);
        // A unit without a symbol, null or empty, shows just the number.
        return symbol == null || symbol.isEmpty() ? text : text + " " + symbol;
    }

    @Override
    public int intValue() {
        // The casts truncate toward zero: 2.9 gives 2, and -2.9 gives -2.
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public int compareTo(Measure<U> other) {
        // The other value is converted to this unit first, and a different kind throws
        // IllegalArgumentException.
        return Double.compare(value, other.convert(unit).value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Measure))
            return false;
        Measure<?> m = (Measure<?>) o;
        // Unlike compareTo, equality needs the same unit, so 1000 in one unit does not equal 1 in
        // a unit 1000 times larger. Precision is ignored.
        return Double.compare(value, m.value) == 0 && java.util.Objects.equals(unit, m.unit);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(unit, value);
    }

    @Override
    public String toString() {
        return format();
    }
}
