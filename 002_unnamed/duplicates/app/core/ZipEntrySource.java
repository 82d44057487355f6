/*
 * Treats one entry inside a zip archive as a path-based source whose content is read through a zip
 * stream descriptor. It decides existence by opening the parent zip and looking up the entry.
 */
package app.core;

import annotations.NonNull;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.ZipUtil;

class ZipEntrySource extends PathSource {

	public final ZipSource source;

	protected ZipEntrySource(@NonNull Path path, @NonNull ZipSource resource,
			@NonNull AbstractCache cache) {
		super(path, resource, path, cache);
		this.source = resource;
	}

	@Override
	public Bound getType() {
		return Bound.ZIP_STREAM;
	}

	@Override
	protected synchronized Descriptor newDescriptor() throws IOException {
		return new ZipStreamSource(this);
	}

	/**
	 * Looks the entry up inside the parent zip file.
	 */
	@Override
	public boolean checkExists(boolean ignored) {
		Config.suppressCloseErrors();
		// Each check opens the archive and closes it again. Any I/O failure while opening or
		// searching counts as the entry not existing.
		try (ZipFile zf = source.openZip()) {
			ZipEntry ze = ZipUtil.findZipEntry(path, zf);
			return ze != null;
		} catch (IOException e) {
			return false;
		}
	}

}
