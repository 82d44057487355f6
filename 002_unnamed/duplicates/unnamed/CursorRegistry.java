package unnamed;

import java.awt.Cursor;
import java.awt.Point;

/**
 * CursorRegistry manages the loading and retrieval of cursors from its built-in
 * cursor definitions. It allows other components of an application to access
 * cursors by their name, resolving them into actual Cursor objects when needed.
 *
 */
public class CursorRegistry {

    /**
	 * Cursor definition entries, one per cursor.
	 */
	protected static final String[] cursorNames;
	/**
	 * Default Cursor Name
	 */
	public static String defaultCursorName;

	// Decoded string table
	private static final String[] lookupTable;
	
	static { 
		String[] tbl = new String[13];
		int tPos = 0;
		String obf = "";
		int n = obf.length();
		int c = 30; // length of the first part
		int pos = -1;
		int seed = 42;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] ca = obf.substring(pos, pos + c).toCharArray();
			int j = 0;
			do {
				int lb;
				switch (j % 7) {
					case 0: lb = 59; break;
					case 1: lb = 70; break;
					case 2: lb = 26; break;
					case 3: lb = 83; break;
					case 4: lb = 12; break;
					case 5: lb = 121; break;
					default: lb = 122; break;
				}
				ca[j] ^= seed ^ lb;
				j++;
			} while (j < ca.length);
			tbl[tPos++] = new String(ca).intern();

			// each following part is prefixed by its length
			pos += c;
			if (pos < n) {
				c = obf.charAt(pos);
				continue;
			}
			if (lastBlock) break;

			// continue with the second block
			lastBlock = true;
			obf = "";
			n = obf.length();
			c = 2;
			pos = -1;
			seed = 75;
		}
		lookupTable = tbl;
		cursorNames = new String[] {
				tbl[4], tbl[1], tbl[3], tbl[9],
				tbl[0], tbl[10], tbl[5], tbl[8], tbl[7]
			};
		defaultCursorName = tbl[12];
	} 

    
    // Map storing cursor names and the corresponding cursor entries.
    private PropertyMap cursorMap = new PropertyMap();
    
    // The source used to load the cursor images.
    private AppContext2 source = null;

    // Default Cursor
    private CursorImage defaultEntry = null;
    
    /**
     * Constructor for CursorRegistry. It initializes the registry with a source
     * and loads the cursors from the built-in definitions.
     * @param source The source used to load the cursor images
     */
    public CursorRegistry(final AppContext2 source) {
        this.source = source;
        loadCursors();
    }

    /**
     * Loads the cursors from the built-in definitions. Each entry is parsed
     * to create a CursorImage object and store it in the internal map.
     */
    private void loadCursors() {
    	if (source == null) return;
    	
    	String key, value, hotspotSpec;
    	Point defaultHotspot = new Point(16, 16);
    	
    	// for each cursor entry, get the name and hotspot values
    	for (String line : cursorNames) {
    		value = null;
    		hotspotSpec = null;
    		String[] ss = line.split("");
    		// for each token in the entry
    		for (String s1 : ss) {
    			s1 = s1.replace("\t", "").trim();
    			String[] pair = s1.split(""); // 0 = key, 1 = Value
    			key = pair[0].replace("\t", "").trim();
    			if (key.equals(lookupTable[6])) {
    				value = pair[1].replace("\t", "").trim(); 
    			} else if (key.equals(lookupTable[2])) {
    				hotspotSpec = pair[1].replace("\t", "").trim(); 
    			}
    			// skip any other keys
    		}
    		
    		if (value == null) continue;
    		String pfx = value;
    		Point hotspot = defaultHotspot;
    		if (hotspotSpec != null) {
    			String[] xy = hotspotSpec.split(" ");
    			hotspot = new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
    		}
    		CursorImage cursor = new CursorImage(source.resolve(value), hotspot, pfx);
    		cursorMap.put(cursor.getLabel(), cursor);
    	}
    	
    	// cache default
    	defaultEntry = getCursorEntry(defaultCursorName);
    }

    /**
     * Returns the name of the cursor given its Cursor object. If the cursor is not found,
     * a fallback name is returned.
     * @param cursor The Cursor object to find the name of
     * @return The name of the Cursor object
     */
    public String getCursorName(final Cursor cursor) {
    	String key = lookupTable[11];
        for (int i = 0; i < cursorMap.size(); i++) {
        	String s1 = (String)cursorMap.keyAt(i);
        	CursorImage c1 = (CursorImage)cursorMap.get(s1);
            if (c1.getCursor() == cursor) {
                key = c1.getLabel();
                break;
            }
        }
        return key;
    }

    /**
     * Returns the cursor entry associated with the given name. If the name is not found,
     * the default entry is returned.
     * @param name The name of the cursor to retrieve
     * @return The cursor entry associated with the given name
     */
    public CursorImage getCursorEntry(final String name) {

    	CursorImage ci = null;
    	
    	// if not in map, use the default entry
        if (!cursorMap.containsKey(name)) { 
        	ci = defaultEntry;
        }
        else { 
        	ci = (CursorImage)cursorMap.get(name);
        } // if found, return
        
        // return entry or fallback
        return (ci != null ? ci : CursorImage.instance);
    }
}
