/*
 * Treats a file-system path as a data source paired with a locator that identifies it. Existence
 * is cached in a Boolean where null means not yet checked. invalidate resets it, so the next
 * checkExists reads the file system again. Identity comes from the locator, not the path.
 * Descriptors read the file only while the source is present and are otherwise empty in-memory
 * ones.
 */
package app.core;

import annotations.NonNull;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import unnamed.ExtensionKey;
import unnamed.FileExtension;

/**
 * Data source backed by a file system path.
 */
public class PathSource extends DataSource {

	@NonNull
	protected final Path path;
	private final DockUi<Path> locator;
	private Boolean exists;

	protected PathSource(@NonNull Path path, @NonNull Loader2<Path> val,
			@NonNull Path locator, AbstractCache cache) {
		this(path, new DockUi<>(val, locator), cache);
	}

	PathSource(@NonNull Path path, @NonNull DockUi<Path> locator, AbstractCache cache) {
		super(cache);
		// The messages for the null checks come from the decoded string table.
		this.locator = Objects.requireNonNull(locator, strings[3]);
		this.path = Objects.requireNonNull(path, strings[1]);
	}

	@Override
	public Bound getType() {
		return Bound.FILE;
	}

	boolean isLocal() {
		return true;
	}

	@Override
	public PathSource attach(ClCounter<? super StreamSource> filter) {
		// Narrows the inherited result to PathSource with a cast so callers keep the subtype.
		return (PathSource) super.attach(filter);
	}

	public Path getPath() {
		return path;
	}

	@Override
	public long getLength(boolean testRun) {
		// Always reports -1 here, while getSize reads the file's actual byte count.
		return -1;
	}

	@Override
	public long getSize() {
		return path.toFile().length();
	}

	@Override
	public FileExtension metadata() {
		return ExtensionKey.fromPath(path);
	}

	@Override
	public DockUi<Path> getLocator() {
		return locator;
	}

	@Override
	public synchronized void invalidate(boolean fully) {
		// Clearing the cache first means the next checkExists goes back to disk even if it is
		// called with false.
		exists = null;
		super.invalidate(fully);
	}

	@Override
	public boolean checkExists(boolean testRun) {
		// A forced check, or the first check after construction or invalidate, queries the disk;
		// any other call reuses the cached value.
		if (testRun || exists == null) {
			exists = path.toFile().exists();
		}
		return exists;
	}

	@Override
	protected synchronized Descriptor newDescriptor() throws IOException {
		return isPresent() ? new AbstractWriter(this)
				: RamSource.newEmptyDescriptor();
	}

	@Override
	protected <R> boolean sameSource(Config<R> o) {
		if (o instanceof PathSource) {
			// Two path sources are equal when their locators are equal, even if their paths
			// differ.
			return locator.equals(((PathSource) o).locator);
		}
		return false;
	}

	@Override
	public String getDescription() {
		return path.toString();
	}

	@Override
	public String toString() {
		String super_ = new StringBuilder(strings[2]).append(super.toString())
				.append(strings[0]).append(locator.toString()).toString();
		// Sources not yet checked and missing sources each get their own prefix; a present source
		// gets none.
		if (exists == null) {
			return new StringBuilder(strings[5]).append(super_).toString();
		}
		return exists ? super_ : new StringBuilder(strings[4]).append(super_).toString();
	}

	private static final String[] strings;
	static {
		// decodes packed segments; every segment after the first is preceded by its length
		class clinit {

			final String[] r = new String[6];
			int p = 0;

			public clinit() {
				super();
			}

			/**
			 * Every call writes into the shared r through p, so successive calls fill consecutive
			 * slots. c is the per-call XOR constant applied before the position key.
			 */
			void make(String v, int ts, int c) {
				int fp = -1;
				again: for (;;) {
					fp++;
					char[] ca = v.substring(fp, fp + ts).toCharArray();
					int k = 0;
					do {
						ca[k] ^= c;
						switch (k % 7) {
						case 0:
							ca[k] ^= 51;
						   break;
						case 1:
							ca[k] ^= 10;
						   break;
						case 2:
							ca[k] ^= 63;
						   break;
						case 3:
							ca[k] ^= 8;
						   break;
						case 4:
							ca[k] ^= 74;
						   break;
						case 5:
							ca[k] ^= 79;
						   break;
						default:
							ca[k] ^= 116;
						   break;
						}
						k++;
					} while (k < ca.length);
					r[p++] = new String(ca).intern();
					if ((fp += ts) < v.length()) {
						ts = v.charAt(fp);
					} else {
						break again;
					}
				}
			}
		};
		clinit decoder = new clinit();
		// Two calls with different starting lengths and constants fill the six-slot table in
		// order, starting at index 0.
		decoder.make("", 4, 76);
		decoder.make("", '\n', 85);
		strings = decoder.r;
	}

	private static IOException asIoException(IOException t) {
		return t;
	}

}
