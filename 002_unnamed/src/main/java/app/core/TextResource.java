/*
 * Base for Config entries whose value is a String, built from a TextResourceKey. create chooses
 * the counted or plain subclass from the key and attaches a ClCounter to a counted one. readText
 * turns a StreamSource into one string, and openStream returns the fetched text as UTF-8 bytes.
 */
package app.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.util.Strings;

import annotations.NonNull;
import unnamed.Log;

/**
 * Resource that can be loaded as text.
 */
public abstract class TextResource extends Config<String> {

    private static final String nullMessage =
            decode("", 89);

    protected TextResource(AbstractCache regulator) {
        super(String.class, regulator);
    }

    static TextResource create(ImageCache imageCache, @NonNull final TextResourceKey rl) {
        // A null key fails here with nullMessage, before either subclass is built.
        Objects.requireNonNull(rl, nullMessage);
        TextResource textResource;
        if (rl.isCounted()) {
            textResource = new CountedTextResource(rl, imageCache);
            // Only counted resources get the counter, which is built from the same key.
            textResource.attach(ClCounter.of(rl));
        } else {
            textResource = new PlainTextResource(rl, imageCache);
        }
        return textResource;
    }

    String readText(StreamSource source) {
        // InputStreamReader here uses the platform default charset. Lines are joined with
        // Strings.LINE_SEPARATOR, so line endings are normalized and a final line break is
        // dropped: "a\r\nb\n" becomes "a", the separator, then "b".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(source.openStream()))) {
            return reader.lines().collect(Collectors.joining(Strings.LINE_SEPARATOR));
        } catch (IOException ioExc) {
            // An IOException from opening or reading is logged and turned into null.
            Log.logger.error(Log.stackTrace(ioExc));
            return null;
        }
    }

    public abstract int getCapacity();

    /** The text, loaded now if needed, as a UTF-8 stream. */
    public java.io.InputStream openStream() throws IOException {
        // A null from fetch is turned into an IOException whose message is the source's string
        // form.
        String text = fetch();
        if (text == null) {
            throw new IOException(String.valueOf(getSource()));
        }
        return new java.io.ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public abstract TextResourceKey getSource();

    /** Decodes an obfuscated string. */
    private static String decode(final String encoded, final int key) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 65;
                    break;
            }
            // Each char is XORed with key ^ mask, with the mask picked by index % 7.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
