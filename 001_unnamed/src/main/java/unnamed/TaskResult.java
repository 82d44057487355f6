/*
 * Enumeration of task results whose only constant is SUCCESS.
 */
package unnamed;

public enum TaskResult {
    SUCCESS
}
