/*
 * Visits a property table and copies each int, double or string entry into a SettingsMap as
 * trimmed text, logging each entry at debug level. The constructor resets a Separator built from
 * the token, logs once and increments its s field. Each added property resets the separator again.
 * The log message table is built once in the static block.
 */
package unnamed;

import cadex.Base_UTF16String;
import cadex.ModelData_PropertyTable$VoidVisitor;

import annotations.NonNull;

import java.util.Objects;

class PropertyWriter extends ModelData_PropertyTable$VoidVisitor {

	private final Separator tracker;
	
	@NonNull
	private final SettingsMap properties;
	
	private static final String[] messages;
	
	public PropertyWriter() {
	
		this(0);
	
	}

	public PropertyWriter(int token) {
		
		this.tracker = new Separator(token);
		
		this.tracker.reset();
		
		Log.logger.debug(messages[0]);
		
		this.tracker.s++;
		
		this.properties = new SettingsMap();
		
	}
	
	@Override
	public void Apply(Base_UTF16String key, int value) { 
		
		this.addProperty(key, value);

	}
	@Override
	public void Apply(Base_UTF16String key, double value) { 
	
		this.addProperty(key, value);

	}
	@Override
	public void Apply(Base_UTF16String key, Base_UTF16String value) { 

		this.addProperty(key, value.toString());
	
	}
	
	protected <T> void addProperty(Base_UTF16String key, T value) {
		
		this.tracker.reset();
		
		Log.logger.debug(
			
			messages[1], 
			
			key, 
			
			value
		
		);
		
		// SettingsMap compares keys ignoring case, so a later key differing only in case replaces
		// the earlier entry.
		this.getProperties().put(key.toString().trim(), Objects.toString(value).trim());
	}

	public SettingsMap getProperties() {
		return properties;
	}

	static {
		
		// Builds the two log messages. Each chunk's characters are XORed with 32 combined with a
		// mask cycling through seven values, and the character after a chunk gives the next
		// chunk's length.
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 16;
		int pos = -1;

		while (true) {
			char[] chars = data.substring(++pos, pos + chunkLength).toCharArray();

			// each chunk is xor-decoded with a rotating mask
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 119;
					break;
				case 3:
					mask = 25;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 98;
					break;
				default:
					mask = 89;
					break;
				}
				chars[j] = (char) (chars[j] ^ (32 ^ mask));
			} while (++j < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}

			break;
		}
				
		messages = decoded;
		
	}
}
