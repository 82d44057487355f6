/*
 * Adapts a ZipEntrySource to Descriptor: metadata comes from the entry, and each openData call
 * opens the archive again through the entry's ZipSource and streams the named entry.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;

import unnamed.FileExtension;

/**
 * A {@linkplain Descriptor} that reads an entry through a {@linkplain ZipSource}.
 */
final class ZipStreamSource implements Descriptor {

    final ZipEntrySource entry;

    ZipStreamSource(final ZipEntrySource entry) {
        super();
        this.entry = entry;
    }

    @Override
    public FileExtension getContext() {
        return entry.metadata();
    }

    @Override
    public FilterInputStream openData() throws IOException {
        return new ZipEntryInputStream(entry.getPath(), entry.source.openZip());
    }

}
