/*
 * Pairs a file with a byte range inside it and checks the pair on construction. Every constructor
 * leads to the four-argument one. That constructor rejects a null file, an empty range, a negative
 * bound or a maximum beyond the file's length, and only then sets the final fields.
 */
package unnamed;

import annotations.NonNull;

import java.io.File;
import java.nio.file.Path;

public class FileRange {
	@NonNull
	protected final File file;
	protected final LongRange range;

	public File getFile() {
		return file;
	}
	public final LongRange getRange() {
		return range;
	}
	public long getSize() {
		return range.getLength();
	}
	public long getOffset() {
		return range.getMin();
	}

	public FileRange(@NonNull Path file, long offset, long size) {
		this(file.toFile(), new LongRange(offset, size));
	}

	public FileRange(@NonNull File file, long offset, long size) {
		this(file, new LongRange(offset, size));
	}

	public FileRange(@NonNull File file, @NonNull LongRange range) {
		this(file, range, true);
	}

	public FileRange(@NonNull File file, @NonNull LongRange range, boolean checkRange) {
		try {
			if(CollectionUtil.isNull(file) || CollectionUtil.isEmpty(range))
				throw new IllegalArgumentException(messages[1] + file + range);
			try {
				// File.length() is 0 for a missing file, so any range with a positive maximum is
				// then refused. A maximum equal to the length passes.
				if (range.getMin() < 0 || range.getMax() < 0 || range.getMax() > file.length())
					throw new IllegalArgumentException(messages[0] + range);
			} catch(IllegalArgumentException e) {
				throw passThrough(e);
			}
			this.file = file;
			this.range = range;
		} catch(IllegalArgumentException e) {
			throw passThrough(e);
		}
	}

	private static final String[] messages;

	// XOR-decodes the packed string constants
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The packed text holds its parts back to back. The first part's length is this initial
		// value, and the character right after each part gives the next part's length.
		char partLength = '\u0013';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int length = chars.length;
			int index = 0;
			boolean checkEnd = length > 1;
			while (true) {
				if (!checkEnd) {
					int key;
					switch (index % 7) {
						case 0:
							key = 91;
							break;
						case 1:
							key = 43;
							break;
						case 2:
							key = 95;
							break;
						case 3:
							key = 9;
							break;
						case 4:
							key = 70;
							break;
						case 5:
							key = 14;
							break;
						default:
							key = 15;
							break;
					}
					chars[index] = (char) (chars[index] ^ (68 ^ key));
					index++;
					checkEnd = true;
					continue;
				}
				if (length <= index)
					break;
				checkEnd = false;
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			messages = decoded;
			break;
		}
	}

	/**
	 * Returns the exception unchanged, so each catch rethrows the same object.
	 */
	private static IllegalArgumentException passThrough(IllegalArgumentException e) {
		return e;
	}

}
