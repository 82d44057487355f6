package unnamed;

/**
 * Whether the panels are laid out by the program or by the user.
 */
public enum LayoutMode {
    AUTOMATIC,
    MANUAL
}
