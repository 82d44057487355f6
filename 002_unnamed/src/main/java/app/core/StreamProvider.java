package app.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Something that data can be read from as a stream.
 */
public interface StreamProvider
{
    /**
     * Opens the data; the caller closes the stream.
     *
     * @return an opened {@link InputStream}
     * @throws IOException if the data can't be opened
     */
    InputStream openStream() throws IOException;
}
