package unnamed;

/**
 * How the layers of the map are laid out. DEFAULT comes first, so its index is 0.
 */
public enum DisplayMode {
    DEFAULT,
    LEVEL,
    POINT_CLOUD,
    AUTOLOAD,
    DISPLAY_ATTACHED_SITE_LOCAL_AREAS,
    DISPLAY_NEAREST_SITE_LOCAL_AREAS;

    /** The constant's name as words: OPEN_ONE gives "Open one". */
    public String getLabel() {
        // Locale ROOT keeps the lowercasing the same whatever the user's locale is.
        String words = name().replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** Position in the layout choice; 0 for DEFAULT. */
    public int getIndex() {
        // Follows declaration order, so reordering or inserting constants changes every index.
        return ordinal();
    }

    /** The label of mode, or an empty string for none. */
    public static String nameOf(DisplayMode mode) {
        return mode == null ? "" : mode.getLabel();
    }
}
