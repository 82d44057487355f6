package unnamed;

public final class BusyGuard implements AutoCloseable {

    final CacheEntry2 owner;
    private static int[] buffer;

    static {
        if (getBuffer() != null) {
            setBuffer(new int[4]);
        }
    }

    public BusyGuard(CacheEntry2 cacheEntry) {
        this.owner = cacheEntry;
    }

    @Override
    public void close() {
        this.owner.busy.set(false);
    }

    public static void setBuffer(int[] buffer) {
        BusyGuard.buffer = buffer;
    }

    public static int[] getBuffer() {
        return buffer;
    }

}
