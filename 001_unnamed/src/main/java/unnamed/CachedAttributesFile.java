/*
 * Wraps a file whose length and existence are read once, through ResourceTrackingFile's logging
 * accessors, and then served from fields. Each constructor calls the matching parent constructor
 * and then fills the cache, so the values reflect the disk at construction time until
 * cacheAttributes is called again.
 */
package unnamed;

import java.io.File;
import java.net.URI;

class CachedAttributesFile extends ResourceTrackingFile {
	private Long cachedLength;

	private Boolean cachedExists;

	public CachedAttributesFile(File file) {
		super(file.getParentFile(), file
				.getName());
		cacheAttributes();
	}

	public CachedAttributesFile(File parent, String child) {
		super(parent, child);
		cacheAttributes();
	}

	public CachedAttributesFile(String parent, String child) {
		super(new File(parent), child);
		cacheAttributes();
	}

	public CachedAttributesFile(URI uri) {
		super(uri);
		cacheAttributes();
	}

	public CachedAttributesFile(String pathname) {
		super(pathname);
		cacheAttributes();
	}

	public void cacheAttributes() {
		int[] snapshot = Log.snapshot();
		
		cachedLength = Long.valueOf(super.length());
		cachedExists = Boolean.valueOf(super.exists());
		
		if(Diagnostics.current() == null) {
			Log.restore(new int[5]);
		}
	}

	public long length() {
		return cachedLength.longValue();
	}

	public boolean exists() {
		return cachedExists.booleanValue();
	}
}
