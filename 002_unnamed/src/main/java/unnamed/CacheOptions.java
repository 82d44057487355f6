package unnamed;

/**
 * The settings of the image cache that the settings file keeps: whether images are cached and how many
 * megabytes the cache may hold.
 */
public final class CacheOptions {

    /** Whether images read for the views are kept in the cache. */
    public static boolean enabled = true;

    /** The size of the cache, in megabytes. */
    public static int size = 512;

    private CacheOptions() {
    }

    /** The size of the cache in bytes; 0 when caching is off. */
    public static long getSizeInBytes() {
        // Negative sizes count as 0. The long factors keep large sizes from overflowing int, so
        // 512 gives 536870912 bytes and 4096 gives 4294967296.
        return enabled ? Math.max(0, size) * 1024L * 1024L : 0L;
    }
}
