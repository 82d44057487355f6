package app.graphics;

import annotations.NonNull;
import unnamed.DataNode2;

/**
 * Loads data from a file.
 */
public class FileImageSource extends Loader2<PointBuffers> {

	private final @NonNull DataNode2 file;

	/**
	 * Creates handle on a file
	 * @param file the file
	 */
	protected FileImageSource(DataNode2 file) {
		this(PointBuffers.class, file);
	}

	/**
	 * Creates handle on a file
	 * @param file the file
	 */
	protected FileImageSource(Class<PointBuffers> clazz, DataNode2 file) {
		super(clazz, ManagedCache.openClCache);
		this.file = file;
	}

	protected static FileImageSource of(DataNode2 file) {
		return new FileImageSource(file);
	}

	@Override
	protected PointBuffers load() {
		return new PointBuffers(this.file);
	}

	@Override
	protected <G> boolean matchesKey(Loader2<G> e) {
		if(e instanceof FileImageSource) {
			return this.file.equals(((FileImageSource)e).file);
		}

		return false;
	}

	@Override
	public long estimateSize(boolean children) {
		if(getValue() == null)
			return 0;

		return getValue().sizeInBytes(children);
	}

	@Override
	public String toString() {
		return messages[0] + super.toString() + messages[1] + file.createReadTask().toString();
	}

	@Override
	public boolean exists(boolean children) {
		return file.getFilePath().toFile().exists();
	}

	@Override
	public Meta getType() {
		return Meta.FILE;
	}

	@Override
	public Task getKey() {
		return this.file.createReadTask();
	}

	@Override
	void dispose() {
		var buffers = getValue();
		if(buffers != null) {
			buffers.release();
		}
		super.dispose();
	}

	private static final String[] messages;

	static {
		var decoded = new String[2];
		int decodedIdx = 0;
		var packed = "";
		int packedLen = packed.length();
		int chunkLen = 17;
		int packedIdx = -1;
		while(true) {
			packedIdx += 1;
			var chars = packed.substring(packedIdx, packedIdx + chunkLen).toCharArray();
			int i = 0;
			do {
				int mask = switch(i % 7) {
					case 0 -> 10;
					case 1 -> 52;
					case 2 -> 67;
					case 3 -> 108;
					case 4 -> 68;
					case 5 -> 69;
					default -> 120;
				};
				chars[i] = (char) (chars[i] ^ (49 ^ mask));
				i += 1;
			} while(i < chars.length);
			decoded[decodedIdx++] = new String(chars).intern();

			packedIdx += chunkLen;
			if(packedIdx < packedLen) {
				chunkLen = packed.charAt(packedIdx);
			}
			else
				break;
		}
		messages = decoded;
	}

	/** Filters that keep the buffers of this file in memory while they are set. */
	private final java.util.List<Filter<? super PointBuffers>> holders = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The buffers of the file, loaded when they are not in memory; null if they can't be loaded. */
	public PointBuffers getPointBuffers() {
		try {
			return fetch();
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** Keeps the buffers in memory while the filter is set (see {@link #releaseFilter}). */
	public void setFilter(Filter<? super PointBuffers> filter) {
		if (filter != null && !holders.contains(filter)) {
			holders.add(filter);
		}
	}

	/** Lets go of the filter set before; the buffers can be evicted again once no filter holds them. */
	public void releaseFilter(Filter<? super PointBuffers> filter) {
		holders.remove(filter);
	}

	/** Held buffers stay in memory; the others are let go of as the cache says. */
	@Override
	public synchronized void update(long cutoff, long now) {
		if (holders.isEmpty()) {
			super.update(cutoff, now);
		}
	}
}
