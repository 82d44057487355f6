package app.core;

import java.io.IOException;
import java.io.InputStream;

import unnamed.FileExtension;

/**
 *【功能】：
 * <li> Creates streamable entity for given source data.</li>
 */
public interface StreamSource extends StreamProvider
{
    /**
     * @return the opened data, passed through the {@link FileExtension} of {@link #getContext()}
     */
    @Override
    default InputStream openStream() throws IOException
    {
        return getContext().wrap( openData() );
    }

    /**
     * @return the matching {@link FileExtension}
     */
    FileExtension getContext();

    /**
     * Opens input stream for data
     *
     * @return an opened {@link InputStream}
     * @throws IOException if I/O failure occurs while open a stream
     */
    InputStream openData() throws IOException;

    /**
     * Wraps given data into streamable entity
     *
     * @param bytes the data to wrap
     */
    static StreamSource of( byte[] bytes, FileExtension context )
    {
        return new BytesStreamSource( bytes, context );
    }
}
