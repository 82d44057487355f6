/*
 * Declares an empty event class with no fields or methods.
 */
package unnamed;

public class ImportEvent {
}
