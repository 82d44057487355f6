/*
 * Two fill styles; callers choose one by its constant.
 */
package unnamed;

public enum FillStyle {
    FILLED,
    FILLED_AND_HEDGE;
}
