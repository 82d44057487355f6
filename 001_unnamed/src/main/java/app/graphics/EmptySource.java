package app.graphics;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import unnamed.FileExtension;

/**
 * The source of a resource that has no data: its stream is empty and it has no location.
 */
class EmptySource implements Source {

    @Override
    public InputStream openStream() {
        // A new empty stream on each call: the first read already reports end of data.
        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public FileExtension getSource() {
        return FileExtension.NONE;
    }
}
