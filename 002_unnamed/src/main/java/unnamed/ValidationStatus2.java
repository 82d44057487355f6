package unnamed;

/**
 * Validation state of a shared document, shown in tables with a title, a tooltip and an icon.
 */
public enum ValidationStatus2 {
    /**
     * The declaration order fixes ordinal() and the order of values(); reordering constants
     * changes both.
     */
    PENDING("Pending", "Waiting for validation", "validation_pending.png"),
    VALIDATED("Validated", "The document was validated", "validation_validated.png"),
    REFUSED("Refused", "The document was refused", "validation_refused.png"),
    ERROR("Error", "The validation failed", "validation_error.png");

    /**
     * Title, tooltip and icon name are fixed per constant and never change after construction.
     */
    private final String title;
    private final String tooltip;
    private final String iconName;

    ValidationStatus2(String title, String tooltip, String iconName) {
        this.title = title;
        this.tooltip = tooltip;
        this.iconName = iconName;
    }

    public String getTitle() {
        return title;
    }

    /** The text shown for the status in tables: its title. */
    public String getLabel() {
        return title;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getIconName() {
        return iconName;
    }
}
