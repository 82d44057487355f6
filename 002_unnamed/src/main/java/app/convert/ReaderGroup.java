package app.convert;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

class ReaderGroup {

	final PatternSearch parent;

	private Pattern timePattern;
	private Pattern valuePattern;

	private HashMap<String, SampleReader> readers;
	private float time;
	private float value;

	ReaderGroup(PatternSearch parent, String inKey) throws IOException {
		this.parent = parent;
		timePattern = Pattern.compile(strings[7]);
		valuePattern = Pattern.compile(strings[6]);
		readers = new HashMap<String, SampleReader>();
		addReader(inKey, strings[4]);
		addReader(inKey, strings[0]);
		addReader(inKey, strings[2]);
		addReader(inKey, strings[8]);
		addReader(inKey, strings[1]);
		addReader(inKey, strings[5]);
	}

	public void addReader(String inKey, String reader) throws IOException {
		SampleReader sampleReader = new SampleReader(parent, reader, inKey + "" + reader + strings[3]);
		readers.put(reader, sampleReader);
	}

	public SampleReader getReader(String key) {
		return readers.get(key);
	}

	public void read(String reference) throws IOException {
		time = PatternSearch.findFloat(timePattern, reference, 1);
		value = PatternSearch.findFloat(valuePattern, reference, 1);
		for (SampleReader reader : readers.values()) {
			reader.start(time, value, reference);
		}
	}

	public float getMinPosition() {
		float offset = 999999.0f;
		for (SampleReader reader : readers.values()) {
			if (reader.getPosition() < offset) {
				offset = reader.getPosition();
			}
		}
		return offset;
	}

	public void resetReaders() throws IOException {
		for (SampleReader reader : readers.values()) {
			reader.reopen();
		}
	}

	private static final String[] strings;

	// decodes the string table: each encoded chunk is followed by the length of the next one
	static {
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\u0004';
		int key = 116;
		boolean lastBlock = false;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 2;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < length) {
				chunkLength = data.charAt(offset);
			} else if (!lastBlock) {
				data = "";
				length = data.length();
				chunkLength = '\u001a';
				key = 45;
				offset = -1;
				lastBlock = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}

}
