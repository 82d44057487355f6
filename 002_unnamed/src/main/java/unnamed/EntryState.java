package unnamed;

/**
 * State of an imported or shared entry compared with its source.
 */
public enum EntryState {
    /**
     * The order matters because getIndex is the ordinal and is used as a position in counting
     * arrays. Inserting or reordering constants shifts the counts.
     */
    UNDEFINED("Undefined", "state_undefined"),
    NEW("New", "state_new"),
    UP_TO_DATE("Up to date", "state_up_to_date"),
    OUTDATED("Outdated", "state_outdated"),
    DELETED("Deleted", "state_deleted"),
    ERROR("Error", "state_error");

    private final String title;
    private final String iconName;

    EntryState(String title, String iconName) {
        this.title = title;
        this.iconName = iconName;
    }

    public String getTitle() {
        return title;
    }

    /** The name the state is shown under: its title. */
    public String getLabel() {
        // The label and the tooltip both give the title.
        return title;
    }

    public String getTooltip() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }

    /** Position of the state in counting arrays. */
    public int getIndex() {
        return ordinal();
    }
}
