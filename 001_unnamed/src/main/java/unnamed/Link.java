package unnamed;

/**
 * A quantity whose values the user sees in a unit of his choice, with a chosen number of fraction digits.
 */
public enum Link {
    LENGTH(Formatter.LENGTH, LengthUnit2.PIVOT),
    ANGLE(Formatter.ANGLE, AngleUnit.PIVOT);

    private final Formatter formatter;
    private final ListItem pivot;
    /**
     * Enum constants exist once per program, so the shown unit and the digit count are shared by
     * every user of the quantity.
     */
    private ListItem unit;
    private Integer value;

    Link(Formatter formatter, ListItem pivot) {
        this.formatter = formatter;
        this.pivot = pivot;
        // Every quantity starts out shown in its pivot unit until setUnit picks another.
        this.unit = pivot;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public String getLabel() {
        return formatter.getLabel();
    }

    /** @return the unit values are shown in */
    public ListItem getUnit() {
        return unit;
    }

    /** @return the unit values are stored in */
    public ListItem getItem() {
        // The shown unit's pivot is used only when this quantity has no pivot of its own.
        return pivot != null ? pivot : unit == null ? null : unit.getItem();
    }

    /**
     * Sets the unit values are shown in.
     *
     * @param item   the unit
     * @param notify whether the observers of this quantity are told
     */
    public void setUnit(ListItem item, boolean notify) {
        this.unit = item;
        if (notify)
            UnitRegistry.refreshEntry(this);
    }

    /**
     * Sets the unit values are shown in, when it measures this quantity.
     *
     * @return whether the unit was taken
     */
    public boolean selectItem(ListItem item, boolean notify) {
        // A unit of another quantity is refused, so LENGTH can never be shown in an angle unit.
        if (item == null || item.getLink() != this)
            return false;
        setUnit(item, notify);
        return true;
    }

    /** @return the number of fraction digits values are shown with, null for the default */
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Formats a value in the unit of this quantity.
     *
     * @param quantity      the value
     * @param differentOnly leave the unit label out when the unit is the pivot unit
     */
    public String format(Debug<ListItem> quantity, boolean differentOnly) {
        int digits = UnitRegistry.valueOrDefault(this);
        // With no unit, the stored value is shown as it is, unconverted and without a label.
        if (unit == null)
            return ListItem.format(quantity.doubleValue(), digits, 0, UnitRegistry.getFormatLocale());
        double v = quantity.convertTo(unit).doubleValue();
        // A minimum of 0 fraction digits drops trailing zeros: with 2 digits, 1.50 prints as
        // "1.5".
        String text = ListItem.format(v, digits, 0, UnitRegistry.getFormatLocale());
        // This is an identity test, so the label is left out only when the shown unit is the very
        // pivot object.
        if (differentOnly && unit == getItem())
            return text;
        return text + " " + unit.getLabel();
    }
}
