/*
 * Iterates SampleTable records from a BlockReader. hasNext delegates to reader.hasMore, and next
 * passes the same SampleTable, given at construction, to every read call. When a read fails with
 * an I/O or buffer-underflow error, next prints a message around the reader path plus the stack
 * trace and returns null instead of throwing. The static block fills the two message strings that
 * next uses.
 */
package unnamed;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.Iterator;

class RecordIterator implements Iterator<SampleTable> {
		final BlockReader reader;
		/**
		 * This one instance is handed to every read call.
		 */
		private final SampleTable current;
		private static final String[] messages;

		RecordIterator(BlockReader reader, SampleTable current) {
			this.reader = reader;
			this.current = current;
		}
		@Override 
		public SampleTable next() {
			try {
				return reader.read(this.current);
			} catch (BufferUnderflowException | IOException e) {
				System.err.println(messages[1] + reader.path
						+ messages[0]);
				e.printStackTrace(System.err); return null;
			}
		}
		@Override public boolean hasNext() { return reader.hasMore(); }

		@Override
		public void remove() {
			// Records cannot be removed through this iterator.
			throw new UnsupportedOperationException();
		}
		static {
			// Builds the two-entry message array; next prints messages[1] before the path and
			// messages[0] after it.
			String dataStorage[] = new String[2];
			int index = 0;
			String buffer = "";
			int position = buffer.length();
			int start = 18;
			int levelCounter = -1;
			// each part is preceded by its length and xor-ed with 17 and a key cycling through seven values
			while (true) {
				levelCounter++;
				char[] netBuffer = buffer.
						substring(
								levelCounter,
								levelCounter + start
								)
						.toCharArray();
				int segmentState = 0;
				do {
					netBuffer[segmentState] = (char) (netBuffer[segmentState] ^ 17 ^ (segmentState % 7 == 0 ? 89
							: segmentState % 7 == 1 ? 5 : segmentState % 7 == 2 ? 66 : segmentState % 7 == 3 ? 2
							: segmentState % 7 == 4 ? 59 : segmentState % 7 == 5 ? 113 : 30));
				} while (++segmentState < netBuffer.length);
				dataStorage[index++] = new String(netBuffer).intern();
				if ((levelCounter += start) >= position) {
					break;
				}
				start = buffer.charAt(levelCounter);
			}
			messages = dataStorage;
		}
	}
