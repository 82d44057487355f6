package unnamed;

/**
 * What a colour of the palette is used for: text, background and foreground, and items as unselected, selected, hovered or as a selected vertex.
 */
public enum ColorRole {
    TEXT,
    BACKGROUND,
    FOREGROUND,
    /**
     * SELECTED_VERTEX is a role of its own, apart from SELECTED and HOVERED.
     */
    SELECTED_VERTEX,
    UNSELECTED,
    SELECTED,
    HOVERED;
}
