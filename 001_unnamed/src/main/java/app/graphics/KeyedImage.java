/*
 * Loads a BufferedImage for one cache entry. It asks the image cache for the source loader tied to
 * the key's handle, registers itself as that loader's listener, and decodes the source's stream in
 * a format detected from the source. An unknown format, running out of memory or any other read
 * error clears the loaded flag; the last two are rethrown as IOException. Width and height come
 * from the loaded image when there is one, otherwise from the image header, which is read once and
 * kept. Both key matching and listener tests compare handles.
 */
package app.graphics;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import annotations.NonNull;
import annotations.Nullable;
import unnamed.CollectionUtil;
import unnamed.ColorConverter;
import unnamed.ImageFormat;
import unnamed.Log;

/**
 * Image that is cached by cache-managed loaders and can be associated with a key.
 */
class KeyedImage extends CachedImage implements Listener<Source> {

	/**
	 * The key used to access the image.
	 */
	final @NonNull ImageKey request;

	/**
	 * Header size from the first getWidth2 or getHeight2 call that reads it; while it is set,
	 * later calls reuse it instead of opening the source again.
	 */
	private Dimension size;

	KeyedImage(@NonNull ImageKey r, @Nullable CachePolicy p, @NonNull ImageCache c) {
		super(p, c);
		// A null key fails at construction with a NullPointerException.
		this.request = Objects.requireNonNull(r, messages[4]);
	}

	Handle<?> getHandle() {
		return this.request.handle;
	}

	@Override
	public @NonNull ImageKey getKey() {
		return this.request;
	}

	@Override
	public void setLoaded(boolean loaded) {
		// Passes the same loaded state to the source loader, so clearing it here also clears the
		// source's flag.
		getSourceLoader().setLoaded(loaded);
		super.setLoaded(loaded);
	}

	protected @Nullable ImageSourceBase getCacheLoader() {
		// Can return null, unlike getSourceLoader, which is why releaseFromCache checks the
		// result.
		return ((ImageCache) this.cache).findSource(getHandle());
	}

	/**
	 * Gets the loader for the cached image's source.
	 * @return the loader that provides the image data
	 */
	protected @NonNull ImageSourceBase getSourceLoader() {
		return ((ImageCache) this.cache).getSource(getHandle());
	}

	@Override
	protected BufferedImage load() throws IOException {
		// Binding before fetching registers this image as a listener of the source;
		// releaseFromCache removes it again.
		var source = getSourceLoader().bind(this).fetch();

		var f = source.getSource();
		var format = ImageFormat.of(f);

		// With an unknown format the stream is never opened: the error is logged, the flag is
		// cleared and null is returned.
		if(format == ImageFormat.UNKNOWN) {
			Log.Logs.error(messages[0] + f.toString() + messages[7] + this);
			setLoaded(false);
			return null;
		}

		// try-with-resources closes the stream on every path, the error paths included.
		try(var in = source.open()) {

			var i = ColorConverter.read(in, format,
					getReadOptions(), getKey().getOptions());

			// A null result from the decoder is only logged and is still returned, not raised as
			// an error.
			if(i == null) {
				var name = getHandle().toString();
				Log.Logs.error(messages[13] + name);
			}

			return i;

		} catch(OutOfMemoryError e) {
			Log.Logs.error(messages[9] + this);
			setLoaded(false);
			throw new IOException(messages[11], e);
		} catch(Exception e) {
			Log.Logs.error(messages[8] + this);
			Log.Logs.error(Log.stackTrace(e));
			setLoaded(false);
			throw new IOException(messages[10], e);
		}
	}

	@Override
	public boolean exists(boolean required) {
		if(required && this.cache.isCached(getHandle()))
			Log.Logs.debug(messages[3]);
		return getSourceLoader().exists(required);
	}

	@Override
	public Meta getSourceType() {
		return getSourceLoader().getType();
	}

	@Override
	public Path getPath() {
		/* see whether we are a file or not */
		if(getSourceType() == Meta.FILE) {
			var s = getSourceLoader();
			return CollectionUtil.castOrNull(
					s.getKey().getId(), Path.class);
		}

		return null;
	}

	@Override
	public long estimateSize(boolean required) {
		if(!hasValue()) {
			return 0;
		}

		var format = getValue().getRaster()
				.getDataBuffer();
		// Bytes are elements times bits per element divided by 8; for example, an int-backed
		// 100×100 image gives 10000 × 32 / 8 = 40000. The cast to long comes before the multiply,
		// so large buffers don't overflow int.
		return (long) format.getSize()
				* DataBuffer.getDataTypeSize(
						format.getDataType())
				/ Byte.SIZE;
	}

	@Override
	protected <G> boolean matchesKey(Loader2<G> e) {
		// Only another KeyedImage with an equal handle matches; any other loader type never does.
		if(e instanceof KeyedImage) {
			var f = (KeyedImage) e;
			var a = getHandle();
			return a.equals(f.getHandle());
		}

		return false;
	}

	@Override
	protected void releaseFromCache() {
		/* stop listening to the source loader */
		var s = getCacheLoader();
		if(s != null) {
			s.unbind(this);
		}
	}

	@Override
	public String toString() {
		return String.format(messages[12],
				super.toString(),
				getKey().toString());
	}

	@Override
	public int getWidth2() {
		int[] flags = Loader2.getFlags();
		/* shortcut if image is loaded */
		if(getValue() != null) {
			return getValue().getWidth();
		}

		if(size != null)
			return size.width;

		try {
			var s = getSourceLoader().bind(this).fetch();
			if(s == null) {
				return 0;
			}

			var format = ImageFormat.of(
					getSourceLoader().getFormat());
			try(var in = s.openStream()) {
				size = ColorConverter.readSize(in, format);
			}

			if(flags != null) {
				return 0;
			} else if(size.width != 0)
				return size.width;
		} catch(NullPointerException | IOException e) {
			Log.Logs.debug(messages[5] + toString());
			Log.Logs.debug(Log.stackTrace(e));
		}

		Log.Logs.debug(messages[6] + toString());
		return 0;
	}

	@Override
	public int getHeight2() {
		if(getValue() != null) {
			return getValue().getHeight();
		}

		if(size != null)
			return size.height;

		// Unlike getWidth2, this reads the source through fetchSource, which logs an IOException
		// and returns null.
		var s = fetchSource();
		if(s != null) {
			try(var in = s.openStream()) {
				size = ColorConverter.readSize(in, ImageFormat.of(
						getSourceLoader().getFormat()));

				if(size.height != 0)
					return size.height;
			} catch(NullPointerException | IOException e) {
				Log.Logs.debug(messages[2]
						+ toString());
				Log.Logs.debug(Log.stackTrace(e));
			}
		}
		Log.Logs.debug(messages[1]);
		return 0;
	}

	/** The source of the image's data, bound to the image; null when it can't be opened. */
	private Source fetchSource() {
		try {
			return getSourceLoader().bind(this).fetch();
		} catch(IOException e) {
			Log.Logs.debug(Log.stackTrace(e));
			return null;
		}
	}

	@Override
	public boolean test(Loader2<? extends Source> c) {
		// Not ready or a null loader gives false; otherwise the loader's key must equal this
		// image's handle.
		if(!isReady() || c == null)
			return false;

		return c.getKey().equals(getHandle());
	}

	private static final String[] messages;

	static {
		// Fills the 14 messages from two packed strings in turn. Each chunk's characters are XORed
		// with the current key and a mask that cycles over seven values, and the character after a
		// chunk gives the length of the next chunk.
		var decoded = new String[14];
		int decodedIdx = 0;
		var packed = "";
		int packedLen = packed.length();
		int chunkLen = 12;
		int packedIdx = -1;
		int key = 75;
		boolean secondPart = false;
		while(true) {
			packedIdx += 1;
			var chars = packed.substring(packedIdx, packedIdx + chunkLen).toCharArray();
			int i = 0;
			do {
				int mask = switch(i % 7) {
					case 0 -> 106;
					case 1 -> 101;
					case 2 -> 82;
					case 3 -> 15;
					case 4 -> 57;
					case 5 -> 84;
					default -> 104;
				};
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i += 1;
			} while(i < chars.length);
			decoded[decodedIdx++] = new String(chars).intern();

			packedIdx += chunkLen;
			if(packedIdx < packedLen) {
				chunkLen = packed.charAt(packedIdx);
			} else if(!secondPart) {
				/* continue with the second packed string and its key */
				packed = "";
				packedLen = packed.length();
				chunkLen = 23;
				packedIdx = -1;
				key = 122;
				secondPart = true;
			} else {
				break;
			}
		}
		messages = decoded;
	}
}
