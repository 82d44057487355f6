/*
 * Declares an enum whose only constant is TRANSLATE.
 */
package unnamed;

public enum ToolType {
    TRANSLATE
}
