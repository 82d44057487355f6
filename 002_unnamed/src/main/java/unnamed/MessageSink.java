package unnamed;

import annotations.NonNull;

public interface MessageSink extends ActionResult {
	/**
	 * Logs the given message.
	 * @param supplier the message
	 */
	@Override
	void logMessage(@NonNull String supplier);
}
