package unnamed;

/**
 * Entries of the navigation menu of a 3D view.
 */
public enum NavigationItem {
    MOVE_AROUND,
    MOVE_LEGACY,
    ZOOM,
    FLY_WALK,
    HUMAN_HEIGHT,
    RESET_VIEW,
    PROJECTION_CAMERA,
    DISPLAY_POINT_CLOUD,
    DISPLAY_STATIONS,
    DISPLAY_AUTOLOAD,
    FOREIGN_STATIONS,
    SWITCH_STATIONS,
    LOCALIZE_ON_2D,
    SCREENSHOT,
    /**
     * Stands for a divider in the menu rather than a navigation action.
     */
    SEPARATOR
}
