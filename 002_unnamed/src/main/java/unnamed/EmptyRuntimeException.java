/*
 * Unchecked exception with no message or cause.
 */
package unnamed;

public class EmptyRuntimeException extends RuntimeException {

	public EmptyRuntimeException() {
		super();
	}

}
