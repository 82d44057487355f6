package app.graphics;

import java.io.IOException;
import java.io.InputStream;

import unnamed.FileExtension;

/**
 * Where the bytes of an image resource come from: a file entry, an archive entry...
 */
public interface Source {

	/** A new stream over the resource's bytes; the caller closes it. */
	InputStream openStream() throws IOException;

	/** The cache location the resource belongs to. */
	FileExtension getSource();

	/** Same as openStream. */
	default InputStream open() throws IOException {
		// Delegates to openStream, so overriding openStream changes both. Each call opens a new
		// stream.
		return openStream();
	}
}
