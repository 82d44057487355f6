package unnamed;

/**
 * Counts how often one palette entry has been painted.
 */
public class PaletteCounter {

    private final String name;
    private int count;

    public PaletteCounter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized int getCount() {
        return count;
    }

    /**
     * count++ is a read and a write; the lock keeps concurrent increments from being lost.
     */
    public synchronized void increment() {
        count++;
    }
}
