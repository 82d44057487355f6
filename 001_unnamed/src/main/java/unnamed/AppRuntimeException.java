/*
 * Unchecked exception type with no added fields or constructors.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException {
}
