/*
 * Resource for an entry inside a zip archive, where the archive serves as the loader for the path
 * handle. Existence is checked against the archive on every call. The delegate is always an
 * ArchiveSource.
 */
package app.graphics;

import annotations.NonNull;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.ZipUtils;

class ZipEntryResource extends PathResource {
    public final ZipFileSource archive;

    protected ZipEntryResource(@NonNull final Path key, @NonNull final ZipFileSource archive, @NonNull final ManagedCache context) {
        // The key is passed twice, once as the resource path and once as the file in the handle.
        super(key, archive, key, context);
        this.archive = archive;
    }

    @Override
    public Meta getType() {
        return Meta.ZIP_STREAM;
    }

    @Override
    protected synchronized Source createDelegate() throws IOException {
        return new ArchiveSource(this);
    }

    @Override
    public boolean exists(final boolean refresh) {
        // Opens the archive on each call, ignoring both refresh and the cached flag of the parent
        // class. An IOException yields false.
        try (final ZipFile zipFile = this.archive.openZip()) {
            final ZipEntry zipEntry = ZipUtils.findZipEntry(this.path, zipFile);
            return zipEntry != null;
        } catch (IOException e) {
            return false;
        }
    }
}
