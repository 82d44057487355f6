package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * A stream tokenizer that owns its reader and closes it.
 */
public class TokenSource extends StreamTokenizer implements AutoCloseable {

    private final Reader reader;

    public TokenSource(Reader reader) {
        super(reader);
        // Kept because StreamTokenizer gives no access to its reader.
        this.reader = reader;
    }

    /** Closes the reader; a failure to close is logged. */
    @Override
    public void close() {
        // close never throws, so try-with-resources needs no catch.
        try {
            reader.close();
        } catch (IOException e) {
            Log.logger.warn("Cannot close token source: " + e.getMessage());
        }
    }
}
