package unnamed;

/**
 * Options of the tree display, stored by name.
 */
public enum DisplayOption {
    /**
     * Stored by name, so renaming a constant loses saved settings.
     */
    SHOW_EMPTY_BUBBLES,
    SHOW_EMPTY_PM,
    PULL_UP_ONLY_CHILD
}
