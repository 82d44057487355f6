/*
 * Names eight item kinds whose ordinal values follow this declaration order.
 */
package unnamed;

public enum ItemKind3 {
    NORMAL,
    FLAG,
    COORDS,
    COLOR_IRGB,
    SOURCE_ID,
    COLOR_INTENSITY,
    COLOR_RGB,
    QUALITY_V1;
}
