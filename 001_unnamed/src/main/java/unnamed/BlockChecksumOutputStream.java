/*
 * Writes a file as fixed-size blocks, each made of the buffered data bytes plus a 4-byte checksum
 * written most significant byte first. Bytes collect in a chunk-sized buffer, and flush writes the
 * whole buffer plus its checksum, so each flushed block is exactly blockSize bytes. A nonzero
 * start position resumes an existing file: the partial block is reloaded and the file is truncated
 * so the next flush rewrites that block whole.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class BlockChecksumOutputStream extends FilterOutputStream implements AutoCloseable {
	private byte[] buffer;
	private int bufferCount;
	private int chunkSize;
	private long blockSize;
	public BlockChecksumOutputStream(final File file, final long blockSize, final long startPosition) throws IOException {
		// The target stream depends on the start position, so out is assigned in each branch
		// below.
		super(null);
		this.blockSize = blockSize;
		// Checked only when assertions are enabled: the data part of a block must fit in an int.
		if (!assertionsDisabled && blockSize - 4 >= Integer.MAX_VALUE) {
			throw new AssertionError();
		}
		// every block holds chunkSize data bytes followed by a 4-byte checksum
		this.chunkSize = (int) (blockSize - 4);
		this.buffer = new byte[chunkSize];
		if (startPosition == 0) {
			FileUtils2.prepare(file);
			bufferCount = 0;
			this.out = new FileOutputStream(file);
		} else {
			if (!file.exists()) {
				throw new FileNotFoundException(CollectionUtil.format(missingFileFormat, new Object[]{file.toString()}));
			}
			// Example: blockSize 1028 and startPosition 2100 give block 2, bufferCount 44 and
			// startOfBlock 2056.
			int numBlock = (int) (startPosition / this.blockSize);
			this.bufferCount = (int) (startPosition % this.blockSize);
			long startOfBlock = numBlock * this.blockSize;
			// reload the partial last block, then cut the file back to its start
			try (FileInputStream inputStream = new FileInputStream(file)) {
				inputStream.skip(startOfBlock);
				inputStream.read(this.buffer, 0, bufferCount);
			}
			final FileOutputStream outputStream = new FileOutputStream(file, true);
			outputStream.getChannel().truncate(startOfBlock);
			this.out = outputStream;
		}
	}
	
	@Override
	public void write(final int b) throws IOException {
		// A full buffer is flushed before the new byte is stored, so a block goes out only when
		// more data arrives or on flush or close.
		if (bufferCount == chunkSize) {
			this.flush();
		}
		buffer[bufferCount] = (byte) (b & 0xFF);
		bufferCount++;
	}
	
	@Override
	public void flush() throws IOException {
		if (bufferCount != 0) {
			// The whole buffer is written even when partly filled, and zeros after bufferCount pad
			// the block.
			this.out.write(buffer);
			int crc = FileChecksum.crc32(buffer);
			this.out.write((crc >> 24) & 0xFF);
			this.out.write((crc >> 16) & 0xFF);
			this.out.write((crc >>  8) & 0xFF);
			this.out.write((crc >>  0) & 0xFF);
			bufferCount = 0;
			// Zeroing keeps stale bytes out of the padding of the next partial block.
			Arrays.fill(buffer, (byte) 0);
		}
		super.flush();
	}
	
	@Override
	public void close() throws IOException {
		// FilterOutputStream.close calls flush first, so the pending partial block is written
		// before the file closes.
		super.close();
	}

	
	static final boolean assertionsDisabled;
	/**
	 * Format of the missing-file error message, filled with the file's path.
	 */
	private static final String missingFileFormat;

	// decodes the obfuscated message in place
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 62;
					break;
				case 4:
					key = 120;
					break;
				case 5:
					key = 36;
					break;
				default:
					key = 127;
					break;
			}
			chars[index] = (char) (chars[index] ^ (17 ^ key));
			index++;
		} while (index < chars.length);
		missingFileFormat = new String(chars).intern();
		assertionsDisabled = !FileChecksum.class.desiredAssertionStatus();
	}
}
