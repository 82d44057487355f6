/*
 * Kinds of view event: hover, selection or view changes, or UNDEFINED.
 */
package unnamed;

public enum ViewEventType {
    HOVER_CHANGED,
    SELECTION_CHANGED,
    UNDEFINED,
    VIEW_CHANGED
}
