/*
 * A codec that takes an OctreeV1Codec's format and builds one PointDecoder per format item from a
 * TileNode. It caches the source's record size and its normal and flag flags. It reports itself as
 * composite, so record iteration calls decode, which runs the decoders in item order straight on
 * the ByteBuffer. Stream-based readPoint is not supported, and iterate goes through the source's
 * toFused.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

final class FusedOctreeCodec extends OctreeV1Codec implements SizeProvider {
	/**
	 * Holds one decoder per format item, in the same order as getFormat().getItems().
	 */
	private final PointDecoder[] decoders;
	private final int recordSize;
	private final boolean hasFlags;
	private final boolean hasNormals;
	private final OctreeV1Codec source;

	public FusedOctreeCodec(OctreeV1Codec source, TileNode decompressor) {
		// The superclass gets the source's compressor and format, so getFormat and getCompressor
		// match the source.
		super(source.getCompressor(), source.getFormat());
		final String baseDir = AbstractSettingsStore.getBaseDirectory();
		List<RecordItem> items = source.getFormat().getItems();
		decoders = new PointDecoder[items.size()];
		int i = 0;
		// without a base directory the first decoder is created before the bounds check
		if (baseDir == null) {
			decoders[i] = items.get(i).createDecoder(decompressor);
			i++;
		}
		for (; i < decoders.length; i++) {
			decoders[i] = items.get(i).createDecoder(decompressor);
		}
		// These values are copied once, so later calls do not scan the format again.
		this.recordSize = source.getRecordSize();
		this.hasNormals = source.hasNormals();
		this.hasFlags = source.hasFlags();
		this.source = source;
	}

	@Override
	public int getRecordSize() {
		return recordSize;
	}

	@Override
	public boolean hasNormals() {
		return hasNormals;
	}

	@Override
	public boolean hasFlags() {
		return hasFlags;
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	@Override
	public LocatorVersion getType() {
		return source.getType();
	}

	/**
	 * Each decoder is called in turn on the same buffer and record. The first one that returns
	 * false stops the loop and makes the result false. Without a base directory, decoder 0 runs
	 * before the loop starts at index 1.
	 */
	@Override
	public boolean decode(ByteBuffer src, LineState dst) throws IOException {
		String baseDir = AbstractSettingsStore.getBaseDirectory();
		PointDecoder[] all;
		int count = (all = decoders).length;
		int b = 0;
		// without a base directory the first decoder runs before the bounds check
		if (baseDir == null) {
			if (!all[b].decode(src, dst))
				return false;
			b++;
		}
		for (; b < count; b++)
			if (!all[b].decode(src, dst))
				return false;
		return true;
	}

	@Override
	public boolean readPoint(DataInputStream dis, LineState dst) throws IOException {
		// Always throws: because isComposite is true, record iteration takes the decode path
		// instead.
		throw new UnsupportedException();
	}

	@Override
	public Iterator<Item> iterate(int count, ByteBuffer buffer) {
		// source.toFused() builds a new FusedOctreeCodec, so this iteration does not use this
		// instance's decoders.
		return PointRecordIterator.createIterator(count, buffer, source.toFused());
	}
}
