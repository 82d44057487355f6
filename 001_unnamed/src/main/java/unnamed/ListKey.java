package unnamed;

/**
 * Actions of a list node, shown as buttons with its properties.
 */
public enum ListKey implements PropertyKey {
    EXPORT,
    LIST_ASSEMBLY,
    LOCK,
    PIVOTS_DRAWN,
    SHARE;

    @Override
    public PropertyType getType() {
        // Only LOCK and PIVOTS_DRAWN are on/off settings; every other key is a button.
        return this == PIVOTS_DRAWN || this == LOCK ? PropertyType.BOOLEAN : PropertyType.BUTTON;
    }
}
