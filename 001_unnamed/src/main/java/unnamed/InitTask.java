/*
 * Background task that asks an image cache manager to retain an entry, passing the same key as
 * both arguments. It also holds a static string array that ConfigLoadTask reads.
 */
package unnamed;

public class InitTask extends ProgressTask {

	private String key3 = null;
	
	private ImageCacheManager handler = null;
	
	public InitTask(final String key, final ImageCacheManager d, final ProgressPanel p) {
		super(p);
		key3 = key;
		handler = d;
	}
	
	@Override
	public Integer doInBackground() {
		super.doInBackground();
		String[] cache = getCache();
		publish(Math.min(0, 100));
		handler.retainFromPath(key3, key3);
		publish(Math.min(100, 100));
		// Seeds the shared cache with a two-slot array only while Diagnostics has no entries.
		if (Diagnostics.getEntries() == null)
			setCache(new String[2]);
		return null;
	}

	private static String[] cache;
	
	public static void setCache(final String[] c) {
		cache = c;
	}
	
	public static String[] getCache() {
		return cache;
	}
	
	static {
		if (getCache() != null)
			setCache(new String[3]);
	}
	
}
