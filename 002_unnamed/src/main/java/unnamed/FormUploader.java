package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * The Java side of the forms shown in the local web pages: the page calls its public methods. It carries the token
 * the application's site hands out, read from the site's base address.
 */
public class FormUploader {
    private final String token;

    /** Reads the site's token for the forms of the page. */
    public FormUploader() throws IOException {
        // Reads over the network while constructing; if the read fails, no uploader is made.
        this.token = readRemoteString();
    }

    /** The token the forms send along. */
    public String getToken() {
        return token;
    }

    /** The text at the application's base address (see {@link AppContext#getBaseUrl()}), trimmed. */
    public static String readRemoteString() throws IOException {
        // Try-with-resources closes the stream on every path.
        try (InputStream in = URI.create(AppContext.getInstance().getBaseUrl()).toURL().openStream()) {
            // Trims the text, so surrounding whitespace such as a trailing newline is not part of
            // the token.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            // A malformed base address becomes an IOException, so callers handle a single kind of
            // failure.
            throw new IOException(e.getMessage(), e);
        }
    }
}
