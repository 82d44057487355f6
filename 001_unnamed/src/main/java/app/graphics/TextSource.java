package app.graphics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.util.Strings;

import annotations.NonNull;
import unnamed.Log;

public abstract class TextSource extends CacheEvent<String> {

	static TextSource create(ImageCache cache, @NonNull Location key) {

		Objects.requireNonNull(key, nullMessage);

		TextSource textSource;
		if (key.isFile()) {
			textSource = new FileTextSource(key, cache);
			textSource.addListener(Listener.of(key));
		} else {
			textSource = new StreamTextSource(key, cache);
		}

		return textSource;
	}

	public abstract int count();

	protected TextSource(ImageCache cache) {
		super(String.class, cache);
	}

	/** The text is read from where its key points. */
	@Override
	public Object getSource() {
		return getKey();
	}

	/** Texts of files are kept as files, the others are read from the application package. */
	@Override
	public Meta getStorage() {
		return getKey().isFile() ? Meta.FILE : Meta.IN_JAR_STREAM;
	}

	/** The bytes the loaded text takes: two per character; 0 when it is not loaded. */
	@Override
	public long getDataSize(boolean asReference) {
		String text = getValue();
		return text == null ? 0L : 2L * text.length();
	}

	@Override
	protected String readImage() throws IOException {
		return load();
	}

	@Override
	protected <G> boolean matches(CacheEvent<G> other) {
		return other instanceof TextSource && getKey().equals(((TextSource) other).getKey());
	}

	String readText(Source source) {

		try (BufferedReader inputReader = new BufferedReader(new InputStreamReader(source.open()))) {

			final String text = inputReader.lines().collect(Collectors.joining(Strings.LINE_SEPARATOR));

			return text;
		} catch (IOException e) {
			Log.Logs.error(Log.stackTrace(e));
			return null;
		}
	}

	@Override public abstract Location getKey();

	/** The text, read now if it isn't loaded yet; null if it can't be read. */
	public String getText() {
		try {
			return fetch();
		} catch (IOException e) {
			Log.Logs.error(Log.stackTrace(e));
			return null;
		}
	}

	/** True if the text is loaded or can be read now. */
	public boolean isAvailable() {
		return getText() != null;
	}

	private final static String nullMessage;

	// Decodes the message used for a missing key.
	static {
		char[] c2 = "".toCharArray();
		int d = 0;

		char c3 = 116;

		do {
			c2[d] = (char) (c2[d] ^ (c3 ^ (d % 7 != 0 ? d % 7 != 1 ? d % 7 != 2 ? d % 7 != 3 ? d % 7 != 4 ? d % 7 != 5 ? 48 : 44 : 7 : 127 : 117 : 50 : 37)));
			d++;
		} while (d < c2.length);

		nullMessage = new String(c2).intern();
	}

}
