package unnamed;

public enum ColorRole {
    TEXT,
    BACKGROUND,
    FOREGROUND,
    SELECTED_VERTEX,
    UNSELECTED,
    SELECTED,
    HOVERED;
}
