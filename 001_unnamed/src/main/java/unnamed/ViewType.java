/*
 * Seven view types, declared alphabetically from ALL to VIEW3D, so ordinals follow that order.
 */
package unnamed;

public enum ViewType {
    ALL,
    EXPLORE,
    GROUP_BROWSER,
    POV,
    TOP_VIEW,
    UNKNOWN,
    VIEW3D
}
