/*
 * A File whose creation and attribute queries are each reported to FileFactory.log, together with
 * the file itself, before File's normal result is returned. Every constructor mirrors one of
 * File's and then registers the new instance. Each accessor logs under its own entry in a
 * seven-entry static string table, which is filled once at class load.
 */
package unnamed;

import java.io.File;
import java.net.URI;

class ResourceTrackingFile extends File {
	public ResourceTrackingFile(File file) {
		super(file.getParentFile(), file
				.getName());
		// register runs inside the constructor, so subclass fields such as CachedAttributesFile's
		// caches are still unset when FileFactory.log receives the object.
		register(this);
	}

	private static void register(ResourceTrackingFile file) {
		FileFactory.log(strings[4], file);
	}

	public ResourceTrackingFile(File parent, String child) {
		super(parent, child);
		register(this);
	}

	public ResourceTrackingFile(String parent, String child) {
		super(new File(parent), child);
		register(this);
	}

	public ResourceTrackingFile(URI uri) {
		super(uri);
		register(this);
	}


	public ResourceTrackingFile(String pathname) {
		super(pathname);
		register(this);
	}

	/**
	 * Each override logs before it delegates, so an entry is written even when the query returns
	 * false or throws.
	 */
	public boolean canRead() {
		FileFactory.log(strings[0], this);
		return super.canRead();
	}

	public boolean canWrite() {
		FileFactory.log(strings[2], this);
		return super.canWrite();
	}

	public boolean exists() {
		FileFactory.log(strings[5], this);
		return super.exists();
	}

	public long lastModified() {
		FileFactory.log(strings[6], this);
		return super.lastModified();
	}

	public long length() {
		FileFactory.log(strings[3], this);
		return super.length();
	}

	public boolean canExecute() {
		FileFactory.log(strings[1], this);
		return super.canExecute();
	}

	private static final String[] strings;
	// Decodes two packed string tables; the second one uses a different key.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// The first table's segments use key 95. Each segment's length comes from the char just
		// before it, and the masks cycle by index mod 7 as at the XOR below.
		char segmentLength = '!';
		int position = -1;
		outer: while (true) {
			int key = 95;
			position++;
			String segment = packed.substring(position, position + segmentLength);
			int phase = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				int index = 0;
				boolean checkDone = charCount > 1;
				while (true) {
					if (checkDone) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (phase) {
								case 0:
									decoded[count++] = value;
									if ((position += segmentLength) < packedLength) {
										segmentLength = packed.charAt(position);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += segmentLength) < packedLength) {
										segmentLength = packed.charAt(position);
										continue outer;
									}
									// When the first table runs out, the loop is pointed at a
									// second packed table with its own starting length. Exhausting
									// that table publishes the array.
									packed = "";
									packedLength = ""
											.length();
									segmentLength = ' ';
									position = -1;
									break;
							}
							// Later segments use key 88, and phase 0 marks them as belonging to
							// the second table.
							key = 88;
							position++;
							segment = packed.substring(position, position + segmentLength);
							phase = 0;
							break;
						}
						checkDone = false;
						continue;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 11;
							break;
						case 1:
							mask = 38;
							break;
						case 2:
							mask = 55;
							break;
						case 3:
							mask = 74;
							break;
						case 4:
							mask = 2;
							break;
						case 5:
							mask = 104;
							break;
						default:
							mask = 92;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
					checkDone = true;
				}
			}
		}
	}
}
