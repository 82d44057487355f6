/*
 * Five field kinds, including a generic one and an undefined one.
 */
package unnamed;

public enum FieldKind {
    XYZ_MM_SIGNED,
    UNSIGNED,
    XYZ_FLOAT_MOTOR,
    GENERIC,
    UNDEFINED;
}
