/*
 * Serves an in-memory byte array as a StreamSource: each openData call returns a new
 * ByteArrayInputStream over the same array, so the data can be read again and again, while
 * getContext returns the FileExtension given at construction.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.FileExtension;

/**
 * A {@link StreamSource} backed by an in-memory byte array.
 */
public
class BytesStreamSource implements StreamSource
{
    private final byte[] data;
    private final FileExtension context;

    /**
     * @param data wrapped data
     */
    BytesStreamSource( byte[] data, FileExtension context )
    {
        this.data = data;
        this.context = context;
    }

    @Override
    public InputStream openData() throws IOException
    {
        return new ByteArrayInputStream( data );
    }

    @Override
    public FileExtension getContext()
    {
        return context;
    }
}
