package unnamed;

/**
 * The kind of a scan, with the description and icon it is shown with.
 */
public enum Describable {
    POI("Point of interest", "poi"),
    VIRTUAL("Virtual scan", "virtual"),
    UHD("UHD scan", "uhd"),
    PANO("Panorama", "pano"),
    /**
     * Reordering these constants changes their ordinal() and the order of values().
     */
    E57RGBBW("E57 scan", "e57");

    private final String description;

    private final String iconName;

    Describable(String description, String iconName) {
        this.description = description;
        this.iconName = iconName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconName() {
        return iconName;
    }
}
