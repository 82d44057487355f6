/*
 * UnsupportedOperationException subtype, built with or without a message.
 */
package unnamed;

public class UnsupportedException extends UnsupportedOperationException {

	public UnsupportedException() {
		super();
	}

	public UnsupportedException(String string) {
		super(string);
	}

}
