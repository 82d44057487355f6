/*
 * Two constants: COLLAPSED has ordinal 0, HIDE ordinal 1.
 */
package unnamed;

public enum ElementVisibility {
    COLLAPSED,
    HIDE;
}
