/*
 * Represents a resource inside a jar that a jar URL addresses. The constructor checks the entry
 * once and stores the result in present. checkExists(false) returns that stored value, while
 * checkExists(true) opens the URL again. Identity rests on the URL alone. The reported length is
 * the length of the URL text, and the locator points at the application path rather than the jar
 * entry.
 */
package app.core;

import annotations.NonNull;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.FileExtension;
import unnamed.Log;

/**
 * Data source for a resource addressed by a jar URL.
 */

public class JarUrlSource extends DataSource {

	private boolean present;
	final URL url;
	private final FileExtension resourceRef;
	private Path appPath;

	public JarUrlSource(@NonNull URL url, @NonNull Path app,
			@NonNull AbstractCache cache) {
		super(cache);
		this.url = Objects.requireNonNull(url);
		this.appPath = Objects.requireNonNull(app);
		present = checkExists(true);
		resourceRef = FileExtension.fromFileName(url.getFile());
	}

	/**
	 * Checks whether the entry named by the jar URL exists inside its jar.
	 */
	private static boolean entryExists(@NonNull URL url) {
		// This setting decides whether one more leading character is cut from the entry name
		// before the lookup.
		final boolean scan = Config.jarLookupEnabled();
		try {
			URLConnection urc = url.openConnection();
			// Any URL that does not open as a jar connection is treated as having no entry.
			if (!(urc instanceof JarURLConnection)) {
				return false;
			}
			JarURLConnection jc = (JarURLConnection) urc;
			// fails for jar urls that do not map to a path
			Paths.get(jc.getJarFileURL().toURI());
			String wpath = url.getPath();
			// The entry name is everything after the first '!'. For a path of
			// "file:/a.jar!/x/y.class" this gives "/x/y.class". With no '!', indexOf returns -1
			// and the whole path is kept.
			String entName = wpath.substring(wpath.indexOf('!') +1);
			if (scan) {
				entName = entName.substring(1);
			}
			while (entName.startsWith("")) { //$NON-NLS-N$
				entName = entName.substring(1);
			}
			ZipFile zf = jc.getJarFile();
			ZipEntry ze = zf.getEntry(entName);
			if (ze != null) {
				return true;
			} else {
				return false;
			}
		} catch (URISyntaxException | IOException x) {
			return false;
		} catch (Exception x) {
			Log.logger.error(Log.format(x));
		}
		return false;
	}

	@Override
	protected Descriptor newDescriptor() {
		return new ResourceUtil(this);
	}

	@Override
	protected <G> boolean sameSource(Config<G> o) {
		if (o instanceof JarUrlSource) {
			return ((JarUrlSource) o).url.equals(url);
		}
		return false;
	}

	@Override
	public FileExtension metadata() {
		return resourceRef;
	}

	@Override
	public String getDescription() {
		return url.toString();
	}

	@Override
	public long getLength(boolean testRun) {
		// Counts the characters of the URL string; the resource size is never read.
		return url.toString().length();
	}

	@Override
	public String toString() {
		// Wraps the inherited text and the URL between two strings from the decoded table.
		return new StringBuilder(strings[1]).append(super.toString())
				.append(strings[0]).append(url.toString()).toString();
	}

	@Override
	public boolean checkExists(boolean testRun) {
		if (testRun){
			present = JarUrlSource.entryExists(url);
		}
		return present;
	}

	@Override
	public Bound getType() {
		return Bound.IN_JAR_STREAM;
	}
	
	@Override
	public DockUi getLocator() {
		return new DockUi(FileKind.APP_PACKAGE, appPath);
	}

	private static final String[] strings;
	static {
		// decodes packed segments; every segment after the first is preceded by its length
		class clinit {

			public clinit() {
				super();
			}

			/**
			 * Each segment is XORed character by character with 6 and then with a key chosen by
			 * position modulo 7. After a segment, fp moves past it, and if text remains, the next
			 * character is read as the following segment's length. r has two slots, so the input
			 * can hold at most two segments.
			 */
			String[] make(String v, int ts) {
				String[] r = new String[2];
				int p = 0, fp = -1;
				again: for (;;) {
					fp++;
					char[] ca = v.substring(fp, fp + ts).toCharArray();
					int k = 0;
					do {
						ca[k] ^= 6;
						switch (k % 7) {
						case 0:
							ca[k] ^= 87;
						   break;
						case 1:
							ca[k] ^= 19;
						   break;
						case 2:
							ca[k] ^= 31;
						   break;
						case 3:
							ca[k] ^= 53;
						   break;
						case 4:
							ca[k] ^= 97;
						   break;
						case 5:
							ca[k] ^= 76;
						   break;
						default:
							ca[k] ^= 80;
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
		// The first segment is 4 characters long.
		strings = new clinit().make("", 4);
	}

	private static URISyntaxException asUriException(URISyntaxException t) {
		return t;
	}

}
