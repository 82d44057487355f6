/*
 * Lets a zip archive act as a Loader2 keyed by entry path. load does no I/O: it wraps the entry
 * path, this source and the cache in a ZipEntrySource. The archive is opened only when openZip is
 * called, for example by ZipStreamSource. toString joins a prefix, computed once in the static
 * block, with the archive path.
 */
package app.core;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import annotations.NonNull;

/**
 * A {@linkplain Loader2} implementation for zip archives.
 */
public final class ZipSource implements Loader2<Path> {

    private Path path;

    private static final String prefix;

    static {
        prefix = decode("");
    }

    public ZipSource(final Path path) {
        super();
        this.path = path;
    }

    @Override
    public DataSource load(final AbstractCache imageCache,
            final Path entryPath,
            final Object... args) {
        // The extra args are ignored, and the archive is not opened until a reader calls openZip.
        return new ZipEntrySource(entryPath, this, imageCache);
    }

    @NonNull
    public ZipFile openZip() throws ZipException, IOException {
        // Every call opens a new read-only ZipFile, so the caller owns it and must close it; an
        // unreadable or malformed archive surfaces as the declared exceptions.
        return new ZipFile(this.path.toFile(), ZipFile.OPEN_READ);
    }

    @Override
    public String toString() {
        return prefix+path;
    }

    private static String decode(final String text) {
        final char[] chars = text.toCharArray();
        int index = 0;
        do {
            // The mask repeats every 7 chars; for example index 8 uses mask(1) = 41, so that char
            // is XORed with 20 ^ 41 = 61.
            chars[index] = (char) (chars[index] ^ (20 ^ mask(index)));
            index++;
        } while (index < chars.length);
        // intern() makes equal results share one String instance.
        return new String(chars).intern();
    }

    private static int mask(final int index) {
        switch (index % 7) {
            case 0:
                return 114;
            case 1:
                return 41;
            case 2:
                return 1;
            case 3:
                return 44;
            case 4:
                return 18;
            case 5:
                return 125;
            default:
                return 84;
        }
    }

}
