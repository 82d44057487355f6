package app.graphics;

import annotations.NonNull;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import unnamed.FileExtension;
import unnamed.FileExtension;

/**
 * A file on disc
 */
public class PathResource extends ImageSourceBase {
    @NonNull
    protected final Path path;
    private final Handle<Path> pathRef;
    private Boolean cachedExists;
    private static final String[] STRINGS;

    static {
        final String[] decoded = new String[6];
        int count = 0;
        // two encoded blocks, each with its own key and first chunk length;
        // every further chunk is prefixed with its length
        final String[] blocks = { "", "" };
        for (int block = 0; block < blocks.length; block++) {
            final String data = blocks[block];
            final int dataLength = data.length();
            final int key = block == 0 ? 105 : 14;
            char chunkLength = block == 0 ? '\u0019' : '\u0004';
            int pos = -1;
            while (true) {
                pos++;
                final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                int index = 0;
                do {
                    final int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 61;
                            break;
                        case 4:
                            mask = 123;
                            break;
                        case 5:
                            mask = 90;
                            break;
                        default:
                            mask = 34;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= dataLength) {
                    break;
                }
                chunkLength = data.charAt(pos);
            }
        }
        STRINGS = decoded;
    }

	protected PathResource(@NonNull final Path key, @NonNull final SourceFactory<Path> loader, @NonNull final Path file, final ManagedCache context) {
		this(key, new Handle<>(loader, file), context);
	}

	PathResource(@NonNull final Path key, @NonNull final Handle<Path> handle, final ManagedCache context) {
		super(context);
		this.pathRef = Objects.requireNonNull(handle, STRINGS[5]);
		this.path = Objects.requireNonNull(key, STRINGS[0]);
    }

    @Override
	public Meta getType() {
		return Meta.FILE;
	}

	boolean isFileBased() {
		return true;
	}

    @Override
    public PathResource bind(final Listener<? super Source> listener) {
        return (PathResource) super.bind(listener);
    }

	public Path getPath() {
		return path;
	}

	@Override
	public long getSize(final boolean refresh) {
		return -1;
	}

    @Override
    public long getLength() {
        return path.toFile().length();
    }

	@Override
	public FileExtension getFormat() {
		return FileExtension.fromPath(this.path);
	}

	@Override
	public Handle<Path> getKey() {
		return this.pathRef;
	}

    @Override
    public synchronized void invalidate(final boolean recurse) {
        this.cachedExists = null;
        super.invalidate(recurse);
    }

    @Override
    public boolean exists(final boolean refresh) {
        if (refresh || this.cachedExists == null)
            this.cachedExists = this.path.toFile().exists();
        return this.cachedExists;
    }

	@Override
	protected synchronized Source createDelegate() throws IOException {
        if (isValid()) {
            return new PathSource(this);
		} else {
			return EmptyResource.createEmpty();
		}
	}

    @Override
	protected <R> boolean isSameSource(final Loader2<R> source) {
		if (source instanceof PathResource) {
			return this.pathRef.equals(((PathResource) source).pathRef);
		} else {
			return false;
		}
	}

	@Override
	public String getName() {
		return this.path.toString();
	}

	@Override
	public String toString() {
		String out = STRINGS[1] + super.toString() + //
			STRINGS[4] + this.pathRef.toString();
		if (this.cachedExists == null)
			out = STRINGS[2] + out;
		else if (!this.cachedExists)
			out = STRINGS[3] + out;
		return out;
	}
}
