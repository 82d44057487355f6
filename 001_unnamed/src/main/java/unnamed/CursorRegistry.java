package unnamed;

import java.awt.Cursor;
import java.awt.Point;

/**
 * Registry of named cursors built from the cursor definitions.
 */
public class CursorRegistry {

	protected final static String[] CURSOR_NAMES;
	public static String defaultCursorName;

	/** Registered cursors by name */
	private ConfigMap cursorMap = new ConfigMap();
	private AppContext3 owner = null;
	private CursorHolder defaultCursor = null;

	/**
	 * Creates a registry of cursors built from the cursor definitions.
	 * 
	 * @param owner
	 *            Owner used to create the cursors
	 */
	public CursorRegistry(AppContext3 owner) {
		this.owner = owner;
		loadCursors();
	}

	/**
	 * Parses the cursor definitions and registers a cursor for each definition
	 * that names a target. The hotspot defaults to 16 16 if none is given.
	 */
	private void loadCursors() {
		if (owner == null)
			return;
		Point hotpoint = new Point(16, 16);
		for (String label : CURSOR_NAMES) {
			String[] ps = label.split("");
			var curlabel = (String) null;
			var curhot = (String) null;
			for (String next : ps) {
				// Property
				var x = next.replace("\t", "").trim();
				String[] arr = x.split("");
				var key = arr[0].replace("\t", "").trim();
				if (key.equals(CURSOR_KEYS[4])) {
					curlabel = arr[1].replace("\t", "").trim();
				} else if (key.equals(CURSOR_KEYS[8])) {
					curhot = arr[1].replace("\t", "").trim();
				}
			}
			if (curlabel != null) {
				Point hot = hotpoint;
				if (curhot != null) {
					var offsets = curhot.split(" ");
					hot = new Point(Integer.parseInt(offsets[0]), Integer.parseInt(offsets[1]));
				}
				CursorHolder cursor = new CursorHolder(this.owner.createCursor(curlabel), hot, curlabel);
				cursorMap.put(cursor.getName(), cursor);
			}
		}
		this.defaultCursor = findCursor(defaultCursorName);
	}

	/**
	 * Returns the name of this cursor. Note that the same underlying cursor may
	 * be shared by multiple cursor entries
	 * 
	 * @param target
	 *            Underlying target
	 * @return The registered name, or a fallback name if not registered
	 */
	public String getCursorName(Cursor target) {
		String name = CURSOR_KEYS[3];
		for (int i = 0; i < cursorMap.size(); i++) {
			var key = cursorMap.keyAt(i);
			var c = (CursorHolder) cursorMap.get(key);
			if (c.getCursor() == target) {
				return c.getName();
			}
		}
		return name;
	}

	/**
	 * Returns the specified cursor. The default cursor is returned if the name
	 * is not registered, and the shared fallback if there is no default cursor.
	 * 
	 * @param id
	 *            Cursor name
	 * @return A non-null value
	 */
	public CursorHolder findCursor(String id) {
		CursorHolder c = cursorMap.containsKey(id) ? ((CursorHolder) cursorMap.get((Object) id)) : this.defaultCursor;
		return c == null ? CursorHolder.defaultInstance : c;
	}

	/** Same as {@link #findCursor(String)}. */
	public CursorHolder lookup(String id) {
		return findCursor(id);
	}

	// Parser keys
	private final static String[] CURSOR_KEYS;

	static {
		// Decodes the parser keys from two encoded blocks
		String[] keys = new String[13];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u001d';
		int pos = -1;
		int key = 99;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 102;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 94;
					break;
				default:
					mask = 60;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			keys[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Continue with the second block
			lastBlock = true;
			data = "";
			dataLength = data.length();
			partLength = '\u001d';
			pos = -1;
			key = 53;
		}
		CURSOR_KEYS = keys;
		CURSOR_NAMES = new String[] { CURSOR_KEYS[7], CURSOR_KEYS[11], CURSOR_KEYS[10], CURSOR_KEYS[0], CURSOR_KEYS[5], CURSOR_KEYS[12], CURSOR_KEYS[1],
				CURSOR_KEYS[6], CURSOR_KEYS[9] };
		defaultCursorName = CURSOR_KEYS[2];
	}

}
