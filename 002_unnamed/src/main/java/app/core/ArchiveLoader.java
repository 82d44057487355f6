/*
 * Holds one shared Archive, taken from the image cache for the default Band's key and the current
 * ClCounter when the class is first initialised, and preloaded at once. If preloading fails with
 * an IOException or OutOfMemoryError, the failure is logged and the archive is still published.
 */
package app.core;

import java.io.IOException;

import unnamed.Log;

class ArchiveLoader {

    static final Archive reader;

    private static final String errorMessage;

    static {
        // errorMessage must be assigned before openReader runs, because a preload failure logs it.
        errorMessage = decode("");
        reader = openReader(Band.getDefault());
    }

    /**
     * Never instantiated; only the static field is used.
     */
    private ArchiveLoader() {}

    private static Archive openReader(Band option) {
        final Archive reader = AbstractCache.imageCache.getTexture(ProgressListener3.of(option.getKey()), ClCounter.current());
        try {
            reader.preload();
        } catch (OutOfMemoryError | IOException e) {
            Log.logger.error(errorMessage);
        }
        return reader;
    }

    private static String decode(final String text) {
        final char[] chars = text.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (61 ^ mask(index)));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static int mask(final int index) {
        switch (index % 7) {
            case 0:
                return 31;
            case 1:
                return 118;
            case 2:
                return 75;
            case 3:
                return 57;
            case 4:
                return 40;
            case 5:
                return 7;
            default:
                return 100;
        }
    }

}
