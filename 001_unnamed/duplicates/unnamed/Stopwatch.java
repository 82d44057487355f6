package unnamed;

import annotations.Nullable2;

public class Stopwatch
{
	protected long startTime;
	private static boolean profiling;
	private static final String[] strings;

	// Decodes the obfuscated string table.
	static {
		final String[] decoded = new String[2];
		int count = 0;
		final String data = "";
		final int dataLength = "".length();
		char partLength = '\u000e';
		int pos = -1;
		setProfiling(false);
		while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				final int mask;
				switch (n % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 34;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 6;
					break;
				case 5:
					mask = 103;
					break;
				default:
					mask = 54;
					break;
				}
				chars[n] = (char) (chars[n] ^ (119 ^ mask));
			} while (++n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
			} else {
				break;
			}
		}
		strings = decoded;
	}

	public Stopwatch() {
		this.startTime = System.currentTimeMillis();
	}

	public long split(@Nullable2 final String message) {
		return this.splitIfOver(message, 0L);
	}

	public long splitIfOver(@Nullable2 final String message, final long splitTreshold) {
		final long currentTime = System.currentTimeMillis();
		final long elapsed = currentTime - this.startTime;
		if (elapsed >= splitTreshold) {
			this.logElapsed(elapsed, message);
		}
		return currentTime;
	}

	public long elapsed() {
		return System.currentTimeMillis() - this.startTime;
	}

	public long restart(@Nullable2 final String message) {
		return this.restartWith(message, 0L);
	}

	public long restartWith(@Nullable2 final String message, final long splitTreshold) {
		return this.startTime = this.splitIfOver(message, splitTreshold);
	}

	protected void logElapsed(final long elapsed, @Nullable2 String message) {
		if (message == null) {
			message = strings[0];
		}
		Log.LOGGER.warn(String.valueOf(message) + strings[1] + Log.formatDuration(elapsed));
	}

	public static void setProfiling(final boolean profiling) {
		Stopwatch.profiling = profiling;
	}

	public static boolean isProfiling() {
		return Stopwatch.profiling;
	}

	public static boolean isDisabled() {
		return !isProfiling();
	}
}
