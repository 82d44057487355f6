/*
 * Unchecked exception that records the LineSource that raised it, the file involved and the
 * attempt number. It is built from either a message text or a wrapped exception.
 */
package unnamed;

import java.io.File;

class FileAccessException extends RuntimeException {
	
	private File file;
	private int attempts;

	final LineSource owner;

	public FileAccessException(LineSource owner, String message, File file, int attempt) {
		super(message);
		this.owner = owner;
		this.file = file;
		this.attempts = attempt;
	}

	public FileAccessException(LineSource owner, Exception exception, File file, int attempt) {
		super(exception);
		this.owner = owner;
		this.file = file;
		this.attempts = attempt;
	}
	
}
