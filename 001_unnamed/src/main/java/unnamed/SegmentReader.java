/*
 * Streams numbers across consecutive segments of a BlockReader. advanceSegment loads the next
 * Segment, takes its buffer at index blockSize and decodes it through XmlProperty into a
 * ScaledNumberSupplier, whose scale is the number of values available. nextValue and read consume
 * values, and hasRemaining lazily advances when no segment is loaded or the current one is used
 * up. position is the absolute index: segmentStart plus segmentOffset.
 */
package unnamed;

import java.io.IOException;

	class SegmentReader {
		public String name;
		ScaledNumberSupplier segment;

		private XmlProperty decoder;

		final BlockReader dataSource;
		BlockReader source;
		/**
		 * Starts at -1 so that the first advance loads segment 0.
		 */
		int segmentIndex;
		int segmentOffset=0;
		private int segmentStart;
		private final static String errorMessage;
		static {
			char signature[] = "".toCharArray();
			int data = 0;
			// each character is xor-ed with 54 and a key cycling through seven values
			do {
				signature[data] = (char) (signature[data] ^ 54 ^ (data % 7 == 0 ? 120 : data % 7 == 1 ? 54
						: data % 7 == 2 ? 109 : data % 7 == 3 ? 34 : data % 7 == 4 ? 123 : data % 7 == 5 ? 19 : 116));
			} while (++data < signature.length);
			errorMessage = new String(signature).intern();
		}
		SegmentReader(BlockReader blockReader, int blockSize, XmlProperty xmlProperty) {
			this.dataSource = this.source = blockReader;	
			this.segmentIndex = -1;
			this.segmentOffset = 0;
			this.segmentStart = 0;			
			this.blockSize = blockSize;
			this.decoder = xmlProperty;
		}
		protected boolean advanceSegment() throws IOException {
			this.segmentIndex++;
			// Folds in the values consumed from the previous segment: 50 read before advancing
			// adds 50.
			this.segmentStart+=segmentOffset;
			this.segmentOffset=0;
			Segment nextSegment;
			if ((nextSegment = this.dataSource.getSegment(this.segmentIndex)) == null) return false;
			// The previous supplier is passed to read together with the new buffer.
			this.segment = this.decoder.read(nextSegment.takeBuffer(this.blockSize), segment);
			return true;
		}




		public Number nextValue() throws IOException
		{
			// hasRemaining may load the next segment before this check succeeds.
			if (!this.hasRemaining()) throw new IOException(errorMessage);
			this.segmentOffset++;
			return this.segment.get();
		}
		/**
		 * Returns the number of values copied. It stops short, without throwing, when segments run
		 * out or loading fails.
		 */
		public int read(double[] buffer, int offset, int length) {
			int total = 0;

			int remaining = this.remainingInSegment();
			// Example: length 10 with 4 left copies 4, advances, and then copies from the new
			// segment.
			while (length > remaining)
			{
				int n = this.read(buffer, offset, remaining);
				total += n;
				offset += n;
				length -= n;
				try
				{
					if (!this.advanceSegment()) return total;
				}
				catch (IOException e)
				{
					return total;
				}
				remaining = this.remainingInSegment();
			}
			// Values are copied as doubles.
			for (int n = 0; n < length; n++) buffer[offset + n] = this.segment.get().doubleValue();
			this.segmentOffset += length;
			return total + length;
		}
		final int blockSize;
	
		public int position() {
			return this.segmentStart + this.segmentOffset;
		}
	

	/**
	 * May advance to the next segment as a side effect of hasRemaining.
	 */
	int remainingInSegment() {
		if (!this.hasRemaining()) return 0;
		return this.segment.scale - this.segmentOffset;
	}
	

	boolean hasRemaining() {
		// segment is null until the first advance.
		if (this.segment == null || this.segmentOffset >= this.segment.scale) {
			try {
				if (!this.advanceSegment()) return false;
			} catch (IOException e) {
				return false;
			}
		}
		return this.segmentOffset < this.segment.scale;
	}


	

}
