/*
 * An enum with one constant, DEFAULT_LABEL, and no fields or methods of its own.
 */
package unnamed;

public enum EditorDefaults {
    DEFAULT_LABEL;
}
