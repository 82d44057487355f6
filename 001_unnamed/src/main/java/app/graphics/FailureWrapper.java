package app.graphics;

import java.io.PrintWriter;
import java.util.concurrent.CancellationException;

import javax.management.RuntimeErrorException;

import org.apache.logging.log4j.Logger;

import annotations.NonNull;
import unnamed.CollectionUtil;
import unnamed.Log;

/**
 * Wrapper for Throwable of a failed load operation.
 */
public class FailureWrapper extends java.lang.RuntimeException {
	@NonNull private final Loader2<?> source;
	/**
	 * Contained exception.
	 */
	public @NonNull final Exception exception;

	/**
	 * Failure cause.
	 */
	@NonNull public final Throwable cause;

	private static final String[] strings;

	FailureWrapper(@NonNull Loader2<?> source, @NonNull Throwable cause, @NonNull Exception _fail) {
		this.source = source;
		this.exception = _fail;
		this.cause = cause;
	}

	FailureWrapper(@NonNull Loader2<?> source, @NonNull Throwable cause,@NonNull Error _fail) {
		this(source, cause, new RuntimeErrorException(_fail, _fail.getMessage()));
	}

	/**
	 * Wrapper method for different exception types.
	 *
	 * @param source Source of failure.
	 * @param _fail  Contained exception.
	 * @param cause  Failure cause.
	 * @return Constructed wrapper.
	 */
	public static RuntimeException wrap(Loader2<?> source, Throwable _fail, Throwable cause) {
		if (_fail instanceof Error) return new FailureWrapper(source, cause, (Error) _fail);
		if (_fail instanceof Exception) return new FailureWrapper(source, cause, (Exception) _fail);

		return new FailureWrapper(source, cause, new UnsupportedOperationException(strings[3], _fail));
	}

	/**
	 * Logging util.
	 *
	 * @param logger Logger to use.
	 */
	public void log(Logger logger) {
		if (isCancellation()) {
			logger.info(strings[0] + source.toString());
			return;
		}

		logger.error(strings[4]);
		logger.error(strings[9] + source.toString());
		logger.error(CollectionUtil.format(strings[1], new Object[]{exception}));
		logger.error(Log.describe(cause, strings[6]));
	}

	/**
	 * Standard writer util.
	 *
	 * @param writer Writer to use.
	 */
	public void writeTo(PrintWriter writer) {
		if (isCancellation()) {
			writer.append(strings[10] + source.toString());
			return;
		}

		writer.append(strings[2]);
		writer.append(strings[5] + source.toString());
		writer.append(CollectionUtil.format(strings[8], new Object[]{exception}));
		writer.append(Log.describe(cause, strings[7]));
	}

	private boolean isCancellation() {
		return exception instanceof CancellationException
				|| exception.getCause() instanceof CancellationException;
	}

	// Decodes the message table; it is stored in two blocks with different keys.
	static {
		final String[] temp = new String[11];

		int count = 0;

		String data = "";

		int dataLength = data.length();

		char chunkLength = '0';

		int position = -1;

		int key = 5;

		boolean secondBlock = false;

		for (; ; ) {
			position++;

			char[] chars = data.substring(position, position + chunkLength).toCharArray();

			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ (index % 7 != 0 ? index % 7 != 1 ? index % 7 != 2 ? index % 7 != 3 ? index % 7 != 4 ? index % 7 != 5 ? 66 : 18 : 83 : 47 : 29 : 96 : 116)));
				index++;
			} while (index < chars.length);

			temp[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}

			if (secondBlock) break;

			secondBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0003';
			position = -1;
			key = 122;
		}

		strings = temp;
	}

}
