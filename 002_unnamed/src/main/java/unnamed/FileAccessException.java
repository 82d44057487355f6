package unnamed;

import java.io.File;

class FileAccessException extends RuntimeException {
	
	private File file;
	private int attempts;

	final LineFileSource owner;

	public FileAccessException(LineFileSource owner, String message, File file, int attempt) {
		super(message);
		this.owner = owner;
		this.file = file;
		this.attempts = attempt;
	}

	public FileAccessException(LineFileSource owner, Exception exception, File file, int attempt) {
		super(exception);
		this.owner = owner;
		this.file = file;
		this.attempts = attempt;
	}
	
}
