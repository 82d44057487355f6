/*
 * Represents a byte range of a file on disk, where the range gives a minimum, a maximum and a
 * length. The constructor rejects null arguments and then computes existence once. Later calls to
 * exists reuse that stored flag unless a refresh is asked for. createDelegate reads the file
 * through a FileEntry only when isValid holds, and otherwise falls back to the shared empty
 * source. Identity is the triple of file, format and range. It is used both by isSameSource and by
 * the key, which wraps that range and format with the file's path.
 */
package app.graphics;

import annotations.NonNull;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import unnamed.FileExtension;
import unnamed.LongRange;

public class FileResource extends ImageSourceBase {
    @NonNull
    protected File file;
    @NonNull
    protected LongRange attributes;
    @NonNull
    FileExtension location;
    private boolean exists;
    private static final String TEXT;

    static {
        final char[] chars = "".toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (101 ^ mask));
            index++;
        } while (index < chars.length);
        // Placed by toString between the base text and the range bounds.
        TEXT = new String(chars).intern();
    }

    FileResource(final ManagedCache context, @NonNull final File file, @NonNull final LongRange attributes, @NonNull final FileExtension location) {
        super(context);
        this.attributes = Objects.requireNonNull(attributes);
        this.file = Objects.requireNonNull(file);
        this.location = Objects.requireNonNull(location);
        // Must run after the three fields are set, since the existence check reads both the file
        // and the range.
        this.exists = exists(true);
    }

    @NonNull
    @Override
    public FileExtension getFormat() {
        return this.location;
    }

    @Override
    public String getName() {
        return this.file.toString();
    }

    @Override
    public Meta getType() {
        return Meta.FILE;
    }

    @Override
    protected Source createDelegate() throws IOException {
        // isValid comes from the base class; when it is false the delegate is an empty source, not
        // a FileEntry.
        if (isValid()) {
            return new FileEntry(this);
        } else {
            return EmptyResource.createEmpty();
        }
    }

    @Override
    public long getSize(final boolean refresh) {
        // The refresh flag is ignored: the size comes from the range, not from the file on disk.
        return this.attributes.getLength();
    }

    @Override
    public long getLength() {
        return this.attributes.getLength();
    }

    @Override
    protected <G> boolean isSameSource(final Loader2<G> gResource) {
        if (gResource instanceof FileResource) {
            // All three parts must be equal, and a resource of any other type is never the same
            // source.
            return this.file.equals(((FileResource) gResource).file) && //
                this.location.equals(((FileResource) gResource).location) && //
                this.attributes.equals(((FileResource) gResource).attributes);
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + TEXT + this.attributes.getMin() + "" + this.attributes.getMax() + "";
    }

    @Override
    public boolean exists(final boolean refresh) {
        if (refresh)
            this.exists = this.file.exists() && this.file.length() >= this.attributes.getMax();
        return this.exists;
    }

    @Override
    public Handle<Path> getKey() {
        // A new handle is built on each call, from the same file path, range and format.
        return new Handle<>(new GlCacheKey(ImageLocation.GENERIC, this.attributes, this.location), this.file.toPath());
    }
}
