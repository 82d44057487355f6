/*
 * Runtime exception that bundles a message, a separate cause Throwable and the failing exception,
 * turning Errors and other throwables into Exception form. wrapSupplier turns a LoadingCache
 * lookup into a Supplier that throws these wrappers. logError writes one out, at info level for
 * cancellations and as several error lines otherwise. Log and message texts come from a string
 * table filled in the static block.
 */
package unnamed;

import annotations.NonNull;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.management.RuntimeErrorException;

import org.apache.logging.log4j.Logger;

public class WrappedException extends RuntimeException {

	private static final long serialVersionUID = 5323222760649590505L;

	/**
	 * These fields are separate from Throwable's own cause and message, which the constructor
	 * leaves unset.
	 */
	@NonNull
	public final Throwable cause;
	@NonNull
	public final Exception exception;
	@NonNull
	private final String message;

	private static final String[] strings;

	static {
		String[] table = new String[8];
		// The second call continues at the slot count returned by the first, filling the
		// eight-slot table from two data strings.
		int count = decodeAll(table, 0, "", 5, 33);
		decodeAll(table, count, "", 23, 30);
		strings = table;
	}

	// splits the data into length-prefixed parts and decodes each one into the table
	private static int decodeAll(String[] table, int count, String data, int firstLength, int key) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			table[count++] = decode(data.substring(pos, pos + length), key);
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 57;
			case 1:
				return 81;
			case 2:
				return 123;
			case 3:
				return 23;
			case 4:
				return 74;
			case 5:
				return 13;
			default:
				return 74;
		}
	}

	WrappedException(
			@NonNull String message,
			@NonNull Throwable cause,
			@NonNull Exception exception) {
		// super() gets no message or cause, so the inherited getMessage and getCause return null,
		// and the values live only in these fields.
		super();
		this.exception = Objects.requireNonNull(exception);
		this.cause = Objects.requireNonNull(cause);
		this.message = Objects.requireNonNull(message);
	}

	WrappedException(@NonNull String message, @NonNull Throwable cause, @NonNull Error error) {
		// An Error is not an Exception, so it is wrapped in a RuntimeErrorException that holds the
		// error and its message.
		this(message, cause, new RuntimeErrorException(error, error.getMessage()));
	}

	public static RuntimeException wrap(
			@NonNull String message,
			Throwable e,
			@NonNull Throwable cause) {
		// For example, an OutOfMemoryError takes the Error branch and an IOException takes the
		// Exception branch. Any other Throwable, or a null e, is wrapped in an
		// UnsupportedOperationException.
		if (e instanceof Error) {
			return new WrappedException(message, cause, (Error) e);
		} else if (e instanceof Exception) {
			return new WrappedException(message, cause, (Exception) e);
		} else {
			return new WrappedException(
					message,
					cause,
					new UnsupportedOperationException(strings[6], e));
		}
	}

	public static <TKey, TData> Supplier<TData> wrapSupplier(
			@NonNull LoadingCache<TKey, TData> source,
			TKey key,
			Throwable cause) {
		// The cache lookup runs each time the supplier's get is called, not when wrapSupplier
		// returns.
		return () -> {
			try {
				return source.get2(key);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			} catch (ExecutionException | IOException | MissingEntryException e) {
				// The message joins the cache's toString, a table separator and key.toString(), so
				// key must be non-null on this path.
				throw wrap(source.toString() + strings[4] + key.toString(), e, cause);
			}
		};
	}

	public void logError(@NonNull Logger logger) {
		// A cancellation gets one info line with the message. Anything else gets four error lines
		// covering a heading, the message, the exception and the formatted cause.
		if (isCancellation()) {
			logger.info(strings[5], this.message);
		} else {
			logger.error(strings[1]);
			logger.error(strings[0], this.message);
			logger.error(strings[2], this.exception);
			logger.error(strings[3], Log.formatThrowable(this.cause, strings[7]));
		}
	}
	private boolean isCancellation() {
		// Only the exception and its direct cause are checked, not deeper causes.
		return (this.exception instanceof CancellationException) ||
				(this.exception.getCause() instanceof CancellationException);
	}

}
