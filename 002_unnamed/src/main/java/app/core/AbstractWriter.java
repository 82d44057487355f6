package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import unnamed.FileExtension;

/**
 * The descriptor of a {@link PathSource}: the data of the file at the source's path, in the kind of file its
 * extension names.
 */
class AbstractWriter implements Descriptor {

    final PathSource source;

    AbstractWriter(final PathSource source) {
        this.source = source;
    }

    @Override
    public FileExtension getContext() {
        return source.metadata();
    }

    @Override
    public InputStream openData() throws IOException {
        // Each call opens a new stream on the file, which the caller must close.
        return Files.newInputStream(source.getPath());
    }
}
