package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A measured value with its unit, as edited and shown by the settings dialogs: it converts like
 * any {@link Measure} and can tell which kind of quantity it holds. The static side carries the
 * debug logger and switches.
 *
 * @param <U> unit type
 */
public class Debug<U> extends Measure<U> {

    /**
     * The fixed value keeps serialized forms readable across builds.
     */
    private static final long serialVersionUID = 2755364420937195853L;

    /** Logger for debug output. */
    public static final Logger LOG = LogManager.getLogger(Debug.class);

    /** System property that switches debug features on. */
    public static final String ENABLED_PROPERTY = "debug.enabled";

    /** System property that makes unit settings strict: unknown names are refused. */
    public static final String STRICT_PROPERTY = "debug.strict";

    /**
     * These are plain static fields without synchronization; the setters store the given array
     * itself.
     */
    private static Countdown[] countdowns;

    private static Counter2[] counters;

    public Debug(U unit, double value) {
        super(unit, value);
    }

    // Static side

    public static boolean isEnabled() {
        // The system property is read on every call, so setting it at run time takes effect at
        // once. Only "true", in any case, counts.
        return Boolean.getBoolean(ENABLED_PROPERTY);
    }

    public static boolean isStrict() {
        return Boolean.getBoolean(STRICT_PROPERTY);
    }

    /** The stack trace of the exception as text. */
    public static String getException(Throwable ex) {
        StringWriter out = new StringWriter();
        // The text includes the chain of causes.
        ex.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** The shared countdowns; null until set. */
    public static Countdown[] counters() {
        // This returns the array given to setCountdowns.
        return countdowns;
    }

    public static void setCountdowns(Countdown[] values) {
        countdowns = values;
    }

    /** The shared counters; null until set. */
    public static Counter2[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter2[] values) {
        counters = values;
    }

    /**
     * The value as a Debug: a Debug itself, a measure with its unit, or null for anything else.
     */
    @SuppressWarnings("unchecked")
    public static <T> Debug<T> from(Object value) {
        if (value instanceof Debug<?> d) {
            // The unit type is not checked; a wrong T fails with ClassCastException where the unit
            // is used.
            return (Debug<T>) d;
        }
        if (value instanceof Measure<?> m) {
            // The copy keeps the measure's unit and value unchanged.
            return new Debug<>((T) m.getUnit(), m.getValue());
        }
        return null;
    }

    // Kinds

    /** Whether the value measures the kind of quantity that the formatter shows. */
    public boolean hasDimension(Formatter dimension) {
        // A null formatter throws NullPointerException here.
        switch (dimension) {
            case LENGTH:
                return isKind(KeyGroup.LENGTH);
            case ANGLE:
                return isKind(KeyGroup.ANGLE);
            case SURFACE:
                return isKind(KeyGroup.SURFACE);
            case VOLUME:
                return isKind(KeyGroup.VOLUME);
            case NONE:
                return isKind(KeyGroup.NONE);
            default:
                return false;
        }
    }

    /** The kind of quantity the value measures. */
    public Formatter getType() {
        // The first kind that matches wins. NONE is not tested in the loop and is the fallback.
        for (Formatter f : new Formatter[] { Formatter.LENGTH, Formatter.ANGLE, Formatter.SURFACE, Formatter.VOLUME }) {
            if (hasDimension(f)) {
                return f;
            }
        }
        return Formatter.NONE;
    }

    /** Whether the value is a finite number of the kind the formatter shows. */
    public boolean isValid(Formatter dimension) {
        // NaN and infinities are never valid.
        return Double.isFinite(getValue()) && hasDimension(dimension);
    }

    public boolean hasUnit(Formatter dimension) {
        return hasDimension(dimension);
    }

    // Conversions

    /** The value in the target unit, as a Debug. */
    @Override
    public <T> Debug<T> convert(T target) {
        Measure<T> m = super.convert(target);
        // The result is wrapped again, so convert and every method built on it return a Debug.
        return new Debug<>(m.getUnit(), m.getValue());
    }

    @Override
    public <T> Debug<T> convertTo(T target) {
        return convert(target);
    }

    /** The value in a length unit. */
    public <T> Measure<T> toLength(T unit) {
        return convert(unit);
    }

    /** The value in an angle unit. */
    public <T> Measure<T> toAngle(T unit) {
        return convert(unit);
    }

    /** The value in the given unit. */
    public <T> Measure<T> getValue(T unit) {
        return convert(unit);
    }

    /** The value converted to unit. */
    public <T> Debug<T> withUnit(T unit) {
        return convert(unit);
    }

    /** The label of the value's unit: the unit's label for a list unit, else the unit's text. */
    public String getLabel() {
        U unit = getUnit();
        // A null unit gives the text "null".
        return unit instanceof ListItem item ? item.getLabel() : String.valueOf(unit);
    }

    /** The value with two fraction digits and the unit's symbol. */
    public String getText() {
        return format(2);
    }

    /** The value with the given number of fraction digits and the unit's symbol. */
    public String formatLabel(int fractionDigits) {
        return format(fractionDigits);
    }
}
