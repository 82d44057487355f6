/*
 * Adapts a ZipEntryResource as a Source. Each openStream call opens the resource's archive afresh
 * and wraps the entry found at the resource's path.
 */
package app.graphics;

import java.io.FilterInputStream;
import java.io.IOException;

import unnamed.FileExtension;

final class ArchiveSource implements Source {

	ArchiveSource(ZipEntryResource image) {
		this.source = image;
	}

	@Override
	public FilterInputStream openStream() throws  IOException {
		return new ZipEntryStream(source.getPath(), source.archive.openZip());
	}
	
	@Override
	public FileExtension getSource() {
		return source.getFormat();
	}

	final ZipEntryResource source;
}
