/*
 * An enum whose only constant is DEFAULT, so values() holds one element.
 */
package unnamed;

public enum EditMode {
    DEFAULT;
}
