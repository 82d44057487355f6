package unnamed;

/**
 * How a handle is drawn: normally, or active (hovered or dragged).
 */
public enum HandleStyle {
    NORMAL,
    /**
     * ACTIVE covers both hovering and dragging; the style does not tell them apart.
     */
    ACTIVE
}
