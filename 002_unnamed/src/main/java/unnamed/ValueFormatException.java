package unnamed;

/**
 * Thrown when a text does not hold a number of the expected format.
 */
public class ValueFormatException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked like its cause type, so callers need not declare it.
	 */
	public ValueFormatException(String message, NumberFormatException cause) {
		super(message, cause);
	}
}
