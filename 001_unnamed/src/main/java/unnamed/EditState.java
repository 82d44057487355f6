/*
 * Two constants: ENABLED has ordinal 0, DISABLED ordinal 1.
 */
package unnamed;

public enum EditState {
    ENABLED,
    DISABLED;
}
