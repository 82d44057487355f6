/*
 * Holds one constant, USER_DEFINED, the only origin a format can have.
 */
package unnamed;

public enum FormatOrigin {
    USER_DEFINED;
}
