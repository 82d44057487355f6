/*
 * Visibility choice for items, with HIDE as its only value.
 */
package unnamed;

public enum ItemVisibility {
    HIDE;
}
