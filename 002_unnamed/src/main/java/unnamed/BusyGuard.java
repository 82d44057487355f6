/*
 * Clears the owner tile entry's busy flag on close, so a try-with-resources block releases the
 * flag on every exit, including exceptions; it never sets the flag itself.
 */
package unnamed;

public final class BusyGuard implements AutoCloseable {

    final TileEntry owner;
    private static int[] buffer;

    static {
        if (getBuffer() != null) {
            setBuffer(new int[4]);
        }
    }

    public BusyGuard(TileEntry cacheEntry) {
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
