package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import unnamed.FileExtension;

/**
 * The descriptor of a resource packed in a jar: its stream is read through the resource's URL, in the kind of
 * file the resource's name tells.
 */
class ResourceUtil implements Descriptor {

    private final JarUrlSource source;

    ResourceUtil(JarUrlSource source) {
        this.source = Objects.requireNonNull(source);
    }

    @Override
    public FileExtension getContext() {
        // The kind of file comes from the source, not from the stream's content.
        return source.metadata();
    }

    @Override
    public InputStream openData() throws IOException {
        // A new stream on every call; the caller closes it.
        return source.url.openStream();
    }
}
