package unnamed;

/**
 * Properties of a campaign as shown in the campaign table's columns.
 */
public enum ColumnKey implements PropertyKey {
    DISPLAY_NAME(PropertyType.STRING),
    IS_LOADED(PropertyType.BOOLEAN),
    IS_ACTIVE(PropertyType.BOOLEAN),
    COLOR(PropertyType.COLOR),
    DATE_SURVEY(PropertyType.STRING),
    CAMPAIGN_LIST(PropertyType.CAMPAIGN_LIST),
    NUM_CAMPAIGNS(PropertyType.INTEGER);

    private final PropertyType type;

    ColumnKey(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }

    /** The column's heading: the name in words, "Display name". */
    @Override
    public String getLabel() {
        // Underscores become spaces: IS_LOADED gives "is loaded" before capitalising.
        String words = name().replace('_', ' ').toLowerCase();
        // Only the first letter is capitalised: NUM_CAMPAIGNS reads "Num campaigns".
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
