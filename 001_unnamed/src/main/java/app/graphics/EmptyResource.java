/*
 * Models a resource with no content: it never exists, reports zero size and length, an empty name,
 * no format and RAM as its type, and hands out a new EmptySource as its delegate. Every instance
 * returns the one static handle emptyKey, whose factory builds a further instance from a cache and
 * a name. The values given at creation are kept only for toString.
 */
package app.graphics;

import annotations.NonNull;

import unnamed.FileExtension;

/**
 * Represents a zero-length resource
 */
@Deprecated
public class EmptyResource extends ImageSourceBase {
    static final byte[] EMPTY_BYTES;
    /**
     * Shared by every instance; its factory lambda passes the cache on as the context and the name
     * on as the only element of values.
     */
    protected static final Handle<String> emptyKey;
    @NonNull
    private      Object[] values;
    private static final String[] STRINGS;

    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String data = "";
        final int dataLength = data.length();
        // every chunk after the first is prefixed with its length
        char chunkLength = '\'';
        int pos = -1;
        // Reads chunks until the position passes the end of data; after each chunk, the char just
        // past it gives the length of the next one.
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                // Each char is XORed with a constant combined with a key that repeats every seven
                // positions within the chunk.
                chars[index] = (char) (chars[index] ^ (29 ^ mask));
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
        EMPTY_BYTES = new byte[0];
        // STRINGS must be assigned before this line, because the handle's name is STRINGS[1].
        emptyKey = new Handle<String>((cache, name) -> new EmptyResource(cache, name), STRINGS[1]);
    }

    protected EmptyResource(final ManagedCache context, final Object... values) {
        super(context);
        this.values = values;
    }

    @Override
    protected Source createDelegate() {
        return createEmpty();
    }

    /**
     * Also the fallback delegate of FileResource when that resource is not valid.
     */
    protected static Source createEmpty() {
        return new EmptySource();
    }

    @Override
    public boolean exists(final boolean refresh) {
        return false;
    }

    @Override
    protected <G> boolean isSameSource(final Loader2<G> source) {
        // Identity only, so two empty resources built from equal values are still different
        // sources.
        return source == this;
    }

    @Override
    public long getSize(final boolean refresh) {
        return 0;
    }

    @Override
    public long getLength() {
        return 0;
    }

    @Override
    public String toString() {
        // Concatenates the array reference itself, so the text shows the array's type and hash
        // code, not its elements.
        return STRINGS[0] + this.values;
    }

    @Override
    public Meta getType() {
        return Meta.RAM;
    }

    @Override
    public FileExtension getFormat() {
        return FileExtension.NONE;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Handle getKey() {
        return emptyKey;
    }

    /** An empty resource of the cache, described by the values (such as why it has no data). */
    public static EmptyResource of(final ManagedCache context, final Object... values) {
        return new EmptyResource(context, values);
    }
}
