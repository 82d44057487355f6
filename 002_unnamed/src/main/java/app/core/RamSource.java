/*
 * Placeholder source with no content that never exists. It reports zero length and size, hands out
 * an empty descriptor and is equal only to itself. An empty byte array, a shared default locator
 * and the decoded text are built once in the static initializer.
 */
package app.core;

import annotations.NonNull;
import unnamed.FileExtension;

/**
 * In-memory placeholder source; it never exists and has no content.
 */
@Deprecated
public class RamSource extends DataSource {

	protected static final DockUi<String> defaultLocator;
	static final byte[] emptyBytes;
	@NonNull
	private Object[] args;

	static {
		// decodes packed segments; every segment after the first is preceded by its length
		class clinit {

			public clinit() {
				super();
			}

			/**
			 * Uses the same segment scheme as the other sources, with 110 as the first XOR
			 * constant. r holds two slots: the first prefixes toString and the second names the
			 * default locator.
			 */
			String[] make(String v, int ts) {
				String[] r = new String[2];
				int p = 0, fp = -1;
				again: for (;;) {
					fp++;
					char[] ca = v.substring(fp, fp + ts).toCharArray();
					int k = 0;
					do {
						ca[k] ^= 110;
						switch (k % 7) {
						case 0:
							ca[k] ^= 66;
						   break;
						case 1:
							ca[k] ^= 84;
						   break;
						case 2:
							ca[k] ^= 51;
						   break;
						case 3:
							ca[k] ^= 34;
						   break;
						case 4:
							ca[k] ^= 58;
						   break;
						case 5:
							ca[k] ^= 40;
						   break;
						default:
							ca[k] ^= 63;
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
				return r;
			}
		};
		// The first segment is 39 characters long.
		strings = new clinit().make("", 39);
		emptyBytes = new byte[0];
		// This must run after strings is assigned. The qualified name is needed because the field
		// is declared after this block, and a plain simple-name read here would not compile.
		defaultLocator = new DockUi<>(Loader2.DEFAULT, RamSource.strings[1]);
	}

	private static final String[] strings;

	protected RamSource(AbstractCache cache, Object...args) {
		super(cache);
		this.args = args;
	}

	@Override
	protected Descriptor newDescriptor() {
		return RamSource.newEmptyDescriptor();
	}

	protected static Descriptor newEmptyDescriptor() {
		return new EmptyDescriptor();
	}

	@Override
	public boolean checkExists(boolean ignored) {
		return false;
	}

	@Override
	protected <G> boolean sameSource(Config<G> o) {
		// Identity comparison, so no two placeholders ever count as the same source.
		return o == this;
	}

	@Override
	public long getLength(boolean testRun) {
		return emptyBytes.length;
	}

	@Override
	public long getSize() {
		return emptyBytes.length;
	}

	@Override
	public String toString() {
		// append(args) adds the array object's own toString, not its elements.
		return new StringBuilder(strings[0]).append(args).toString();
	}

	@Override
	public Bound getType() {
		return Bound.RAM;
	}

	@Override
	public FileExtension metadata() {
		return FileExtension.EMPTY;
	}

	@Override
	public String getDescription() {
		return ""; //$NON-NLS-N$
	}

	@Override
	public DockUi getLocator() {
		return defaultLocator;
	}

}
