package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A unit preference: a quantity whose values the user sees in a unit of his choice (one of its group's units), with
 * a chosen number of fraction digits. {@link PreferenceRegistry} keeps the preferences, reads and writes them and
 * tells their observers when one changes.
 */
public enum Preference {
    LENGTH(KeyGroup.LENGTH),
    PIPE_DIAM(KeyGroup.LENGTH),
    ANGLE(KeyGroup.ANGLE),
    SURFACE(KeyGroup.SURFACE),
    VOLUME(KeyGroup.VOLUME),
    /** Plain numbers (counts, scales, durations): shown without a unit. */
    NUMBER(KeyGroup.NONE);

    /** The unit of values shown without one: the only unit of the groups that have none of their own. */
    public enum Unitless implements KeyStroke2 {
        NONE;

        @Override
        public String getLabel() {
            // Empty, so format writes the number with no unit after it.
            return "";
        }

        @Override
        public Preference getAction() {
            return NUMBER;
        }

        @Override
        public KeyStroke2 getBase() {
            // Its own base, so stored and shown values are the same.
            return NONE;
        }
    }

    private final KeyGroup group;
    /**
     * Null until a unit is selected; getSelected then answers the base unit.
     */
    private KeyStroke2 selected;
    /** Fraction digits values are shown with; null for the registry's default. */
    private Integer value;

    Preference(KeyGroup group) {
        this.group = group;
    }

    /** @return the group of units the quantity is measured in */
    public KeyGroup getGroup() {
        return group;
    }

    /** @return the readable name of the quantity, e.g. "Pipe diam" */
    public String getLabel() {
        // The constant name in lower case with underscores as spaces and the first letter raised,
        // so PIPE_DIAM gives "Pipe diam".
        String n = name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /** @return the number of fraction digits values are shown with, null for the registry's default */
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /** @return the unit values are stored in: the base unit of the group */
    public KeyStroke2 getBase() {
        return group.getBaseStroke();
    }

    /** @return the unit values are shown in; the base unit until another is selected */
    public KeyStroke2 getSelected() {
        return selected != null ? selected : getBase();
    }

    /**
     * Selects the unit values are shown in, when it is one of the group's units.
     *
     * @param stroke the unit
     * @param notify whether the observers of this preference are told
     * @return whether the unit was taken
     */
    public boolean select(KeyStroke2 stroke, boolean notify) {
        KeyStroke2[] strokes = group.getStrokes();
        // A null unit, or a group without a unit list, takes nothing and keeps the current
        // selection.
        if (stroke == null || strokes == null)
            return false;
        for (KeyStroke2 s : strokes) {
            // Units are compared by identity, so only the very instance from the group's list is
            // taken.
            if (s == stroke) {
                this.selected = stroke;
                // Observers are told after the unit is stored, so they read the new one.
                if (notify)
                    PreferenceRegistry.refreshKey(this);
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a value in the selected unit with the chosen number of fraction digits.
     *
     * @param measure       the value
     * @param differentOnly leave the unit label out when the selected unit is the base unit
     */
    public String format(Measure<KeyStroke2> measure, boolean differentOnly) {
        int digits = PreferenceRegistry.getKeyValue(this);
        Locale locale = PreferenceRegistry.getDisplayLocale() != null ? PreferenceRegistry.getDisplayLocale()
                : Locale.getDefault();
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        // Grouping is off, so 12345.6 shows as "12345.6" with no thousands separator.
        format.setGroupingUsed(false);
        // A negative digit count shows no fraction digits instead of failing.
        format.setMaximumFractionDigits(Math.max(digits, 0));
        KeyStroke2 unit = getSelected();
        String text = format.format(measure.convertTo(unit).getValue());
        // A unit without a label, such as Unitless.NONE, gives the bare number.
        if ((differentOnly && unit == getBase()) || unit.getLabel() == null || unit.getLabel().isEmpty())
            return text;
        return text + " " + unit.getLabel();
    }
}
