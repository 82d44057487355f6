package app.graphics;

import annotations.NonNull;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import unnamed.FileExtension;
import unnamed.Log;

/**
 * A file in a Jar
 */
public class JarResource extends ImageSourceBase {
    final URL url;
    private boolean valid;
    private final FileExtension location;
	private Path appPath;
    private static final String[] STRINGS;

    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String data = "";
        final int dataLength = data.length();
        // every chunk after the first is prefixed with its length
        char chunkLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (66 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        STRINGS = decoded;
    }

	public JarResource(@NonNull final URL url, @NonNull final Path appPath, @NonNull final ManagedCache context) {
		super(context);
		this.url = Objects.requireNonNull(url);
		this.appPath = Objects.requireNonNull(appPath);
		this.valid = exists(true);
        this.location = FileExtension.fromFileName(this.url.getFile());
	}

    private static boolean isJarEntryPresent(@NonNull final URL url) {
        try {
            final URLConnection connection = url.openConnection();
            if (connection instanceof JarURLConnection) {
                final JarURLConnection                                jarUrlConnection = (JarURLConnection) connection;
                // fails for jars that are not on a file system
                Paths.get(jarUrlConnection.getJarFileURL().toURI());
                String   fullPath = url.getPath();
                String   insideJarPath         = fullPath.substring(fullPath.indexOf('!') + 1);

                while (insideJarPath.startsWith("")) {
                    insideJarPath = insideJarPath.substring(1);
                }

                final JarFile jarFile = jarUrlConnection.getJarFile();
                final ZipEntry entry = jarFile.getEntry(insideJarPath);
                return entry != null;
            } else {
                return false;
            }
        } catch (URISyntaxException | IOException e) {
            return false;
        } catch (Exception e) {
            Log.Logs.error(Log.describe(e));
            return false;
        }
    }

    @Override
    protected Source createDelegate() {
        return new JarEntrySource(this);
    }

    @Override
    protected <G> boolean isSameSource(final Loader2<G> source) {
        if (source instanceof JarResource) {
            return ((JarResource) source).url.equals(this.url);
        } else {
            return false;
        }
    }

    @Override
    public FileExtension getFormat() {
        return this.location;
    }

    @Override
    public String getName() {
        return url.toString();
    }

    @Override
    public long getSize(final boolean refresh) {
        return this.url.toString().length();
    }

    @Override
    public String toString() {
        return STRINGS[1] +
            super.toString() +
            STRINGS[0] +
            this.url.toString();
    }

    @Override
    public boolean exists(final boolean refresh) {
        if (refresh)
            this.valid = isJarEntryPresent(this.url);
        return this.valid;
    }

    @Override
    public Meta getType() {
        return Meta.IN_JAR_STREAM;
    }

    @Override
    public Handle getKey() {
        return new Handle<>(SourceKind.APP_PACKAGE, this.appPath);
    }
}
