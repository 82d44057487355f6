/*
 * Reads one entry, found by path through ZipUtils, from an open ZipFile and takes ownership of
 * that archive. Closing the stream also closes the archive.
 */
package app.graphics;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.ZipUtils;

/**
 * Stream for reading {@link java.util.zip.ZipEntry} from {@link ZipFile}.
 */
public final class ZipEntryStream extends FilterInputStream {
	private final ZipFile zipFile;

	ZipEntryStream(Path path, ZipFile zip) throws IOException {
		super(openEntry(path, zip));

		this.zipFile = zip;
	}

	private static InputStream openEntry(Path path, ZipFile file) throws IOException {
		final ZipEntry entry = ZipUtils.findZipEntry(path, file);

		return file.getInputStream(entry);
	}

	@Override
	public void close() throws IOException {
		// The entry stream is closed before the archive it reads from.
		super.close();

		zipFile.close();
	}
}
