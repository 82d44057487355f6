/*
 * Lists seven image types, INCOMPLETE through UNKNOWN, with no data attached.
 */
package unnamed;

public enum ImageType {
    INCOMPLETE,
    RAW,
    PUBLISHED,
    DE,
    EXTERNAL,
    PATCH,
    UNKNOWN;
}
