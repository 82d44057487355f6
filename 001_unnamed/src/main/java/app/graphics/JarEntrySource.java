package app.graphics;

import java.io.IOException;
import java.io.InputStream;

import unnamed.FileExtension;

/**
 * The bytes of an image resource packed in a jar, read through the resource's URL.
 */
class JarEntrySource implements Source {

    final JarResource resource;

    JarEntrySource(JarResource resource) {
        this.resource = resource;
    }

    @Override
    public InputStream openStream() throws IOException {
        // Each call opens a new stream from the resource's URL. The caller must close it.
        return resource.url.openStream();
    }

    @Override
    public FileExtension getSource() {
        // This returns the resource's format, not a path or a name.
        return resource.getFormat();
    }
}
