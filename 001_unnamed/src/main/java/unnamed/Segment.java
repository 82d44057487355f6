/*
 * Loads one record from the owner's file at a logical offset and splits it into per-entry buffers.
 * The constructor skips to start through a CrcBlockInputStream and reads a 6-byte header: an
 * end-of-record marker, one skipped byte, the record length minus one, and the entry count. It
 * validates them, reads a table of unsigned 16-bit entry sizes, then reads the data bytes, which
 * it slices into one ByteBuffer per entry. takeBuffer hands each buffer out once.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

class Segment
	{
		/**
		 * The record's logical byte length, stored value plus one, header included. Example: a
		 * stored 99 gives 100, and with 3 entries the data is 100 - 6 - 6 = 88 bytes.
		 */
		final int entryCount;
		final int[] entrySizes;
		final ByteBuffer[] buffers;
		final BlockReader owner;
		final long start;
		/**
		 * File offset derived from the logical size by FileChecksum.logicalToFileOffset. length is
		 * therefore measured in file offsets, unlike entryCount.
		 */
		long end;
		final long length;
		private final static String[] messages;
		public Segment(BlockReader owner, long start)
				throws IOException
		{
			// Running offset into dataBytes while the entries are sliced.
			final int[] pos = {0};
			
			this.owner = owner;
			this.start = start;
			
			try (CrcBlockInputStream in = new CrcBlockInputStream(new FileInputStream(owner.file), owner.blockSize))
			{
				byte[] btb = new byte[6];
				byte[] indexBytes;
				byte[] dataBytes;
				
				in.skipUncompressed(start);
				in.read(btb);

				ByteBuffer headerBuffer = ByteBuffer.wrap(btb).order(ByteOrderConfig.byteOrder);
				byte endOfRecord = headerBuffer.get();
				// This second header byte is read but not used.
				headerBuffer.get(); 
				ShortBuffer headerShorts = headerBuffer.asShortBuffer();
				int entryCount = Short.toUnsignedInt(headerShorts.get())+1;
				end = FileChecksum.logicalToFileOffset(start, entryCount, owner.blockSize);

				this.entryCount = entryCount;
				this.length = end -  start;
				short entryIndexCount = headerShorts.get();
				// These checks run after end and length are set; a failure throws before any entry
				// data is read.
				if (endOfRecord != 1) throw new IOException(messages[0]);
				if (entryIndexCount != owner.layout.getCount()) throw new IOException(messages[1]);
				entrySizes = new int[entryIndexCount];
				buffers = new ByteBuffer[entryIndexCount];
				indexBytes = new byte[entryIndexCount * 2];
				int dataLength = entryCount - 6 - (entryIndexCount * 2);

				// A negative value means the header claims fewer bytes than the header plus the
				// size table need.
				if (dataLength < 0) throw new IOException();

				dataBytes = new byte[dataLength];
				in.read(indexBytes);
				in.read(dataBytes);
				ShortBuffer indexBuffer = ByteBuffer.wrap(indexBytes).order(ByteOrderConfig.byteOrder).asShortBuffer();

				for (int i = 0; i < entryIndexCount; i++)
				{
					int size = Short.toUnsignedInt(indexBuffer.get());
					entrySizes[i] = size;
					try {
						// slice makes position 0 the entry's first byte. The order is set again
						// because a slice starts big-endian. If size runs past the data, the slot
						// stays null and is only logged.
						buffers[i] = ByteBuffer.wrap(dataBytes, pos[0], size).slice().order(ByteOrderConfig.byteOrder);
					} catch (IndexOutOfBoundsException exception) {
						Log.logger.debug(Log.describe(exception));
					}
					pos[0] += size;
				}
			}
		}
		
		public ByteBuffer takeBuffer(int size) throws FileNotFoundException, IOException
		{
			// The argument is an entry index. Nulling the slot makes a second call for it return
			// null.
			ByteBuffer returnBuffer = this.buffers[size];
			this.buffers[size] = null;
			return returnBuffer;
		}
		static {
			// Builds the two messages for the header checks: messages[0] for a bad marker and
			// messages[1] for an entry-count mismatch.
			String[] result = new String[2];
			int nr = 0;
			String decryptLine = "";
			int encryptBits = decryptLine.length();
			int bitCount = 29;
			int cycleLength = -1;
			// each part is preceded by its length and xor-ed with 37 and a key cycling through seven values
			while (true) {
				cycleLength++;
				char[] truncatingBit = decryptLine.
						substring(cycleLength,
								cycleLength + bitCount).
										toCharArray();
				int key = 0;
				do {
					truncatingBit[key] = (char) (truncatingBit[key] ^ 37 ^ (key % 7 == 0 ? 74 : key % 7 == 1 ? 105
							: key % 7 == 2 ? 64 : key % 7 == 3 ? 83 : key % 7 == 4 ? 98 : key % 7 == 5 ? 35 : 49));
				} while (++key < truncatingBit.length);
				result[nr++] = new String(truncatingBit).intern();
				if ((cycleLength += bitCount) >= encryptBits) {
					break;
				}
				bitCount = decryptLine.charAt(cycleLength);
			}
			messages = result;
		}
	}
