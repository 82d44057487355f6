/*
 * Treats a byte range within a local file as a data source. The constructor stores the file, range
 * and extension, then runs a real existence check, so the cached flag is set before any other
 * call. Length and size come from the range, not from the file. When the source is absent,
 * descriptors fall back to an empty in-memory one.
 */
package app.core;

import annotations.NonNull;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import unnamed.ByteRange;
import unnamed.FileExtension;

public class FileSource2 extends DataSource {

	@NonNull
	protected File file;
	@NonNull
	protected ByteRange metadata;
	@NonNull
	FileExtension resourceRef;
	private boolean exists;

	static {
		String val = ""; //$NON-NLS-N$
		int c = 6;
		char[] ca = val.toCharArray();
		int k = 0;
		do {
			ca[k] ^= c;
			switch (k % 7) {
			case 0:
				ca[k] ^= 94;
			   break;
			case 1:
				ca[k] ^= 9;
			   break;
			case 2:
				ca[k] ^= 82;
			   break;
			case 3:
				ca[k] ^= 91;
			   break;
			case 4:
				ca[k] ^= 91;
			   break;
			case 5:
				ca[k] ^= 42;
			   break;
			default:
				ca[k] ^= 74;
			   break;
			}
			k++;
		} while (k < ca.length);
		val = new String(ca).intern();
		label = val; //$NON-NLS-N$
	}

	FileSource2(AbstractCache cache, @NonNull File f, @NonNull ByteRange bounds,
			@NonNull FileExtension ext) {
		super(cache);
		this.metadata = Objects.requireNonNull(bounds);
		file = Objects.requireNonNull(f);
		resourceRef = Objects.requireNonNull(ext);
		// Passing true forces a real look at the disk. Later checkExists(false) calls return this
		// cached result.
		exists = checkExists(true);
	}

	@NonNull
	@Override
	public FileExtension metadata() {
		return resourceRef;
	}

	@Override
	public String getDescription() {
		return file.toString();
	}

	@Override
	public Bound getType() {
		return Bound.FILE;
	}

	@Override
	protected Descriptor newDescriptor() throws IOException {
		// When the source is reported absent, an empty descriptor is returned and the file is not
		// opened.
		return isPresent() ? new FileRangeSource(this)
				: RamSource.newEmptyDescriptor();
	}

	@Override
	public long getLength(boolean action) {
		return metadata.length();
	}

	@Override
	public long getSize() {
		return metadata.length();
	}

	@Override
	protected <G> boolean sameSource(Config<G> o) {
		if (o instanceof FileSource2) {
			FileSource2 f = (FileSource2) o;
			// Two sources match only when file, extension and range all agree. The same file read
			// with two different ranges gives two distinct sources.
			return file.equals(f.file)
					&& resourceRef.equals(f.resourceRef)
					&& metadata.equals(f.metadata);
		}
		return false;
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(super.toString()))
				.append(label)
				.append(metadata.offset())
				.append("") //$NON-NLS-N$
				.append(metadata.minimum())
				.append("").toString();
	}

	@Override
	public boolean checkExists(boolean ignored) {
		if (ignored) {
			// The file must exist and be at least metadata.minimum() bytes long. For example, a
			// 100-byte file with a minimum of 120 counts as missing. With false, the flag from the
			// last real check is returned unchanged.
			exists = file.exists() && file.length() >= metadata.minimum();
		}
		return exists;
	}

	@Override
	public DockUi<Path> getLocator() {
		return new DockUi<>(FileKind.GENERIC, file.toPath());
	}

	private static IOException asIoException(IOException t) {
		return t;
	}

	private static final String label;
}
