/*
 * Declares eight enum constants in alphabetical order, one of them SEPARATOR.
 */
package unnamed;

public enum ToolbarAction {
    DISPLAY_STATIONS,
    FOREIGN_STATIONS,
    LOCALIZE_ON_2D,
    RESET_VIEW,
    SCREENSHOT,
    SEPARATOR,
    SWITCH_STATIONS,
    ZOOM
}
