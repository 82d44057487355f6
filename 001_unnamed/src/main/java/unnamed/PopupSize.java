package unnamed;

/**
 * Size class of a popup menu; one popup is kept per size.
 */
public enum PopupSize {
    /**
     * One popup is kept per constant, so a new size means another popup.
     */
    SMALL,
    MEDIUM,
    LARGE
}
