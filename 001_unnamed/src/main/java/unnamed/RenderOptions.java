package unnamed;

/**
 * Options with their default values
 *
 *
 */
public class RenderOptions {

	/**
	 * Global count, 10000 after class initialization
	 */
	private static int maxCount;
	
	/**
	 * Return the current count
	 * 
	 * @return The maxCount
	 */
	public static int getMaxCount() {
		return maxCount;
	}

	/**
	 * Inject the count
	 * 
	 * @param maxCount the maxCount to set
	 */
	public static void setMaxCount(int maxCount) {
		RenderOptions.maxCount = maxCount;
	}

	public boolean mirror;

	public boolean grid;

	public boolean keepAspect;
	
	public boolean verbose;

	public boolean reverse;
	
	public boolean mode = true;

	public boolean magnify = true;

	public double factor;

	public String text = RenderOptions.DEFAULT_TEXT;

	public boolean tiled = true;

	public boolean smooth = true;

	public boolean overlay = true;

	public boolean extended;

	public boolean level = true;

	public boolean compress;
	
	public boolean loss;

	public boolean index;

	public boolean antialias;
	
	public int bufferSize = 1024;

	public int colorMax = 255;

	public int max = 4096;

	public boolean hash = true;

	public boolean heap = false;
	
	public int cacheSize = 4096;
	
	public boolean locked = false;
	
	public boolean hidden = false;
	
	public int ms;

	// the export options that the options dialog edits

	public boolean dryRun;

	public boolean recursive;

	public boolean enabled;

	public boolean visible;

	public boolean trimWhitespace;

	public boolean strict;

	public boolean sortByName;

	public boolean keepOrder;

	public boolean autoSave;

	public boolean compact;

	public boolean lossless;

	public boolean extraEnabled;

	public boolean debug;

	public boolean cache;

	public boolean dirty;

	public int chunkSize;

	public int retries;

	public int maxValue;

	public int tileSize;

	/** Rotation in radians: 0, -pi/2, pi/2 or pi. */
	public double scale;

	// Constants
	private final static String DEFAULT_TEXT;
	
	// Static initializer
	static {

		String s0 = "";

		char[] c = s0.toCharArray();
		int i = 104;
		// Each char is xored with 104 and a key cycling over seven values
		int i1 = 0;
		do {
			c[i1] = (char) (c[i1] ^ (i ^ (i1%7==0?')':i1%7==1?'\u001C':i1%7==2?'\u001B':i1%7==3?'_':i1%7==4?'y':i1%7==5?'\u0014':'\u0012')));
			i1++;
		} while (i1 < c.length);

		DEFAULT_TEXT = new String( c).intern();
		maxCount = 10000;
		
	}


	/** Named values of the render (a feature's properties); null when none are given. */
	@Deprecated
	protected PropertyMap feature;
	/** The element the render is made for; null for none. */
	protected Element2 modeElement;

	/** The element the render is made for; null for none. */
	public Element2 getMode() {
		return modeElement;
	}

	public RenderOptions setMode(Element2 mode) {
		this.modeElement = mode;
		return this;
	}

	@Deprecated
	public PropertyMap getFeature() {
		return feature;
	}

	@Deprecated
	public RenderOptions setFeature(PropertyMap feature) {
		this.feature = feature;
		return this;
	}

	/** The named value of the render's feature; null without feature or value. */
	@Deprecated
	public Object getProperty(String keyName) {
		return feature != null ? feature.get(keyName) : null;
	}

	/** The named value of the render's feature as a whole number; defValue without feature or value. */
	@Deprecated
	public int getIntProperty(String keyName, int defValue) {
		return feature != null ? feature.getInt(keyName, defValue) : defValue;
	}

	/** The hit the render (an edit) started from; null for none. */
	protected HitInfo context;

	public HitInfo getContext() {
		return context;
	}

	public RenderOptions setContext(HitInfo context) {
		this.context = context;
		return this;
	}
}
