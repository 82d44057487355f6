/*
 * Streams one entry of a zip file and owns that file. The entry is looked up by path through
 * ZipUtil, and closing the stream also closes the ZipFile.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import unnamed.ZipUtil;

public final class ZipEntryInputStream extends FilterInputStream {

    private final ZipFile zipFile;

    ZipEntryInputStream(final Path path, final ZipFile zipFile) throws IOException {
        // openEntry is a static helper because the entry stream must exist before super runs.
        super(openEntry(path, zipFile));
        this.zipFile = zipFile;
    }

    private static InputStream openEntry(final Path path, final ZipFile zipFile) throws IOException {
        return zipFile.getInputStream(ZipUtil.findZipEntry(path, zipFile));
    }

    @Override
    public void close() throws IOException {
        // The entry stream is closed before the zip file it reads from.
        super.close();
        zipFile.close();
    }
}
