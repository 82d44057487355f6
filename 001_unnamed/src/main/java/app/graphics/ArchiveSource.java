package app.graphics;

import java.io.FilterInputStream;
import java.io.IOException;

import unnamed.CacheInfo;

final class ArchiveSource implements Source {

	ArchiveSource(ZipEntryResource image) {
		this.source = image;
	}

	@Override
	public FilterInputStream openStream() throws  IOException {
		return new ZipEntryStream(source.key, source.archive.openZip());
	}
	
	@Override
	public CacheInfo getSource() {
		return source.getLocation();
	}

	final ZipEntryResource source;
}
