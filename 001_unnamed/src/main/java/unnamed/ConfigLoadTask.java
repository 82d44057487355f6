/*
 * Background task that releases one key from an image cache manager, then forces a garbage
 * collection when free heap falls below a fifth of the maximum. It reports 0 and then 100 percent
 * around the work.
 */
package unnamed;

public class ConfigLoadTask extends ProgressTask {

	private String key2 = null;
	
	private ImageCacheManager handler = null;
	
	public ConfigLoadTask(final String key, final ImageCacheManager d, final ProgressPanel p) {
		super(p);
		key2 = key;
		handler = d;
	}
	
	@Override
	public Integer doInBackground() {
		super.doInBackground();
		String[] cache = InitTask.getCache();
		publish(Math.min(0, 100));
		handler.release(key2);
		Runtime app = Runtime.getRuntime();
		long max = app.maxMemory();
		app.totalMemory();
		long remaining = app.freeMemory();
		// Example: with a 1000 MB maximum heap, collection runs once free memory drops under 200
		// MB, and the free amount after collection is logged.
		if (remaining < (.2*max)) {
			app.gc();
			Log.Logs.debug(message2 + app.freeMemory());
		}
		publish(Math.min(100,100));
		// Diagnostics entries are replaced with a four-slot array only when InitTask has already
		// set its shared cache.
		if (cache != null)
			Diagnostics.setEntries(new String[4]);
		return null;
	}
	
	private final static String message2;
	
	static {
		char[] c = "".toCharArray();
		int i = -1;
		while (c.length > ++i) {
			int k = (i % 7 == 0) ? 62 : (i % 7 == 1) ? 47 : (i % 7 == 2) ? 32 : (i % 7 == 3) ? 91 : (i % 7 == 4) ? 76 : (i % 7 == 5) ? 113 : 27;
			c[i] = (char)(c[i] ^ (77 ^ k));
		}
		message2 = new String(c).intern();
	}
	
}
