/*
 * Two kinds of view, POV and SITE_STRUCTURE, with ordinals 0 and 1.
 */
package unnamed;

public enum ViewKind {
    POV,
    SITE_STRUCTURE
}
