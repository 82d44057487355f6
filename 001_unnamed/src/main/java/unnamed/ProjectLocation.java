/*
 * Parses a location record from a ByteBuffer in one pass. The constructor reads three ints
 * (version, header size, flags) and then four to six size ints. Next come an optional section
 * header with a path string, an optional extended block read by readExtended, and a file name.
 * When the header size is at least 36, path and name are read again with readString(..., true),
 * replacing the first values. resolvePath prefers an extended-block directory joined with the file
 * name and otherwise falls back to getFilePath. Inconsistent flags and sizes raise
 * IllegalStateException.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ProjectLocation {

	/**
	 * A header size of 36 or more adds the last size ints and the second reads of path and name.
	 */
	private int formatVersion, headerSize;
	private boolean hasSection, hasExtended;
	
	private SectionHeader section;
	/**
	 * directory and alternateDirectory are set only by readExtended, and filePath only when the
	 * section flag is set.
	 */
	private String filePath, fileName, directory, alternateDirectory;
	final RecordReader reader;
	
	/**
	 * Exception texts picked by index by the constructor and readExtended.
	 */
	private static final String[] MESSAGES;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = 'F';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            int key = 18;
            boolean checkDone = length > 1;
            while (true) {
                if (!checkDone) {
                    int decodeKey = key;
                    int position = index;
                    while (true) {
                        char current = chars[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 76;
                                break;
                            case 1:
                                mask = 123;
                                break;
                            case 2:
                                mask = 100;
                                break;
                            case 3:
                                mask = 13;
                                break;
                            case 4:
                                mask = 108;
                                break;
                            case 5:
                                mask = 89;
                                break;
                            default:
                                mask = 23;
                                break;
                        }
                        chars[position] = (char) (current ^ (decodeKey ^ mask));
                        index++;
                        if (key != 0) {
                            break;
                        }
                        decodeKey = key;
                        position = key;
                    }
                    checkDone = true;
                    continue;
                }
                if (length <= index) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < sourceLength) {
                        chunkLength = source.charAt(offset);
                        break;
                    }
                    break outer;
                }
                checkDone = false;
            }
        }

        MESSAGES = decoded;
    }

    public ProjectLocation(RecordReader reader, ByteBuffer source) {
		this.reader = reader;

		formatVersion = source.getInt();
		headerSize = source.getInt();

		int flags = source.getInt();

		try {
			// Bit 0 marks a section and bit 1 an extended block; for example, flags 3 sets both,
			// and flags 2 sets only hasExtended.
			hasSection = (flags & 1) == 1;
			boolean extended = (flags & 2) == 2;
			hasExtended = extended;

			int[] sizes = new int[6];
			sizes[0] = source.getInt();
			sizes[1] = source.getInt();
			sizes[2] = source.getInt();
			sizes[3] = source.getInt();
			// A size that is absent from the buffer is stored as -1.
			sizes[4] = hasSection && headerSize >= 36 ? source.getInt() : -1;
			sizes[5] = headerSize >= 36 ? source.getInt() : -1;

			// Size data without its matching flag is rejected before any further part is read.
			if (!hasSection && sizes[0] + sizes[1] + sizes[4] > 0)
				throw new IllegalStateException(MESSAGES[1]);

			if (!hasExtended && sizes[2] > 0)
				throw new IllegalStateException(MESSAGES[0]);

			if (hasSection) {
				section = new SectionHeader(reader, source);
				filePath = RecordReader.readString(source, false);
			}

			if (hasExtended)
				readExtended(source);

			// With a section and a header size of 36 or more, filePath and fileName are each
			// replaced by a second read.
			fileName = RecordReader.readString(source, false);

			if (hasSection && headerSize >= 36)
				filePath = RecordReader.readString(source, true);

			if (headerSize >= 36)
				fileName = RecordReader.readString(source, true);
		} catch (IllegalStateException e) {
			throw rethrow(e);
		}
	}

	public Path resolvePath() {
		if (hasExtended) {
			String file;

			// alternateDirectory wins when set. For example, directory "a", alternate "b" and name
			// "f" resolve to the absolute, normalized path b/f.
			if (alternateDirectory == null) {
				file = directory;
			} else {
				file = alternateDirectory;
			}

			if (file != null && fileName != null)
				return Paths.get(file, fileName).toAbsolutePath().normalize();
		}

		// Reached when there is no extended block or when a directory or the name is null.
		// filePath is set only with a section; otherwise Paths.get throws NullPointerException.
		return getFilePath();
	}

	public Path getFilePath() {
		return Paths.get(filePath).toAbsolutePath().normalize();
	}

	/**
	 * The extended block holds a skipped int, option bits, a length, a marker and a policy value.
	 * When the length exceeds 20, two more ints follow, then the directory strings.
	 */
	private void readExtended(ByteBuffer source) {
		source.position();

		// This int is read only to advance the buffer past it.
		source.getInt();
		int options = source.getInt();

		// Bit 0 allows an alternate directory, and bit 1 makes the policy value parsed instead of
		// IGNORE.
		boolean localSourceHasDirectory = (options & 1) == 1;
		boolean globalSourceHasDirectory = (options & 2) == 2;
		int sourceFileLength = source.getInt();
		int readMarker = source.getInt();

		try {
			if (!localSourceHasDirectory && readMarker > 0)
				throw new IllegalStateException(MESSAGES[2]);
		} catch (IllegalStateException e) {
			throw rethrow(e);
		}

		int updatePolicyValue = source.getInt();

		PathPolicy updatePolicy;
		try {
			updatePolicy = globalSourceHasDirectory ? PathPolicy.fromValue(updatePolicyValue) : PathPolicy.IGNORE;
		} catch (IllegalStateException e) {
            throw rethrow(e);
		}

		int localDirLength;
		int globalDirLength;

		try {
			// The two extra ints exist only when the length is over 20. A value other than -1
			// causes one more readString(..., true) below.
			localDirLength = sourceFileLength > 20 ? source.getInt() : -1;
		} catch (IllegalStateException e) {
			throw rethrow(e);
		}

		try {
			globalDirLength = sourceFileLength > 20 ? source.getInt() : -1;
		} catch (IllegalStateException e) {
            throw rethrow(e);
		}

		source.position();

		try {
			// The directory string is always read first, so it exists for every extended block.
			directory = RecordReader.readString(source, false);

			if (localSourceHasDirectory)
				alternateDirectory = RecordReader.readString(source, false);

			if (localDirLength != -1)
				directory = RecordReader.readString(source, true);

			// This read can set alternateDirectory even when bit 0 was clear, replacing any
			// earlier value.
			if (globalDirLength != -1)
				alternateDirectory = RecordReader.readString(source, true);
		} catch (IllegalStateException e) {
            throw rethrow(e);
		}
	}

	private static IllegalStateException rethrow(IllegalStateException e) {
		return e;
	}
}
