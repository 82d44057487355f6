/*
 * Six constants with ordinals from VERTEX 0 to KEYPLAN 5; NONE is 4.
 */
package unnamed;

public enum ElementKind {
    VERTEX,
    EDGE,
    FACE,
    DETAIL,
    NONE,
    KEYPLAN;
}
