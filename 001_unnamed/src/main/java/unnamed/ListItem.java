package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A unit that values of one quantity (a {@link Link}) can be shown in, such as a length or an angle unit.
 */
public interface ListItem {

    /** @return the constant name of the unit */
    String name();

    /** @return the readable name of the unit */
    String getName();

    /** @return the label shown next to values in this unit */
    String getLabel();

    /** @return how many pivot units one of this unit is */
    double getFactor();

    /** @return the quantity this unit measures */
    Link getLink();

    /** @return the pivot unit of the quantity, the one values are stored in */
    ListItem getItem();

    /**
     * Formats a number with a locale's separators.
     *
     * @param value             number
     * @param maxFractionDigits most digits after the separator
     * @param minFractionDigits fewest digits after the separator
     * @param locale            locale of the separators
     */
    static String format(Number value, int maxFractionDigits, int minFractionDigits, Locale locale) {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        // Grouping is off, so 12345.6 prints as "12345.6" and not as "12,345.6".
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(maxFractionDigits);
        // The minimum is clamped, because a minimum above the maximum would make NumberFormat
        // raise the maximum to match it.
        format.setMinimumFractionDigits(Math.min(minFractionDigits, maxFractionDigits));
        return format.format(value);
    }
}
