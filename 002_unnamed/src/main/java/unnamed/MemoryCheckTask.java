/*
 * Releases the cached image for one key as a background task, publishing 0 before and 100 after.
 * If free memory is below 20% of the maximum, it requests a collection and logs the free memory
 * that remains. It then raises Counter2's count when CachedArrayLoader's shared array was null,
 * which makes later loads create a new array.
 */
package unnamed;

public class MemoryCheckTask extends BackgroundTask {

    private String cacheKey = null;
    private ImageCache loader = null;
    private static final String logPrefix = "".intern();

    public MemoryCheckTask(String cacheKey, ImageCache loader, ProgressPanel progressPanel) {

        super(progressPanel);

        this.cacheKey = cacheKey;
        this.loader = loader;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();

        publish(Math.min(0, 100));

        loader.releaseImage(cacheKey);

        // Read before the collection, so the null check below sees the array as it was at release
        // time.
        int[] cachedInts = CachedArrayLoader.getCachedInts();

        Runtime lRuntime = Runtime.getRuntime();
        final long maxMem = lRuntime.maxMemory();
        @SuppressWarnings("unused")
        final long totalMemBefore = lRuntime.totalMemory();

        // free memory below 20% of the maximum: request a collection
        if (lRuntime.freeMemory() < 0.20 * maxMem)
        {
            lRuntime.gc();
            Log.logger.debug(logPrefix + lRuntime.freeMemory());
        }

        publish(Math.min(100, 100));

        if (cachedInts == null)
        {
            int count = Counter2.getCount();
            count ++ ;
            Counter2.setCount(count);
        }
        return null;
    }

}
