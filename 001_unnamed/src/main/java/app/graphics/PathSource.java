package app.graphics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import unnamed.FileExtension;

/**
 * The bytes of an image resource kept in a file of the file system, read from the resource's path.
 */
class PathSource implements Source {

    final PathResource resource;

    PathSource(PathResource resource) {
        this.resource = resource;
    }

    @Override
    public InputStream openStream() throws IOException {
        // Each call opens a new stream on the file as it is at that moment; the caller closes it.
        return Files.newInputStream(resource.getPath());
    }

    @Override
    public FileExtension getSource() {
        return resource.getFormat();
    }
}
