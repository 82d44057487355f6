/*
 * Enumeration of task options whose only constant is DEFAULT.
 */
package unnamed;

public enum TaskOptions {
    DEFAULT
}
