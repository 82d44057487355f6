/*
 * Acquires one image through ImageCache as a background task, publishing 0 before the call and 100
 * after it. It also keeps a static int array shared with MemoryCheckTask. The static initializer
 * creates a three-element array if none is set. After each load, a fresh array replaces it
 * whenever Counter2's count is nonzero.
 */
package unnamed;

public class CachedArrayLoader extends BackgroundTask {

    private String name = null;
    private ImageCache loader = null;
    private static int[] cachedInts;

    public CachedArrayLoader(String name, ImageCache loader, ProgressPanel progressPanel) {

        super(progressPanel);

        this.name = name;
        this.loader = loader;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();

        publish(Math.min(0, 100));

        String name2 = name;

        @SuppressWarnings("unused")
        int[] intsArray = getCachedInts();

        // The same name is passed for both arguments.
        loader.acquireImage(name, name2);

        publish(Math.min(100, 100));

        if (Counter2.getCount() != 0)
        {
            // MemoryCheckTask raises this count when it finds the shared array null.
            setCachedInts(new int[3]);
        }
        return null;
    }

    public static void setCachedInts(int[] cachedInts) {
        CachedArrayLoader.cachedInts = cachedInts;
    }

    public static int[] getCachedInts() {
        return cachedInts;
    }


    static
    {
        int[] i = CachedArrayLoader.getCachedInts();

        if (i == null)
        {
            CachedArrayLoader.setCachedInts(new int[3]);
        }
    }
}
