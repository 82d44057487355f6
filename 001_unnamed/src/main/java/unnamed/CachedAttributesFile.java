package unnamed;

import java.io.File;
import java.net.URI;

class CachedAttributesFile extends ResourceTrackingFile {
	private Long cachedLength;

	private Boolean cachedExists;

	public CachedAttributesFile(File paramFile) {
		super(paramFile.getParentFile(), paramFile
				.getName());
		cacheAttributes();
	}

	public CachedAttributesFile(File paramFile, String paramString) {
		super(paramFile, paramString);
		cacheAttributes();
	}

	public CachedAttributesFile(String paramString1, String paramString2) {
		super(new File(paramString1), paramString2);
		cacheAttributes();
	}

	public CachedAttributesFile(URI paramURI) {
		super(paramURI);
		cacheAttributes();
	}

	public CachedAttributesFile(String paramString) {
		super(paramString);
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
