/*
 * Names three item kinds; code can compare or switch on these constants.
 */
package unnamed;

public enum ItemKind {
    POINT_CLOUD,
    AUTOLOAD,
    LEVEL;
}
