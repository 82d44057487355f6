package unnamed;

/**
 * How much memory the program may use for caches.
 */
public enum MemoryLevel {
    NONE,
    MEDIUM,
    HIGH;

    /** @return whether this is the given level */
    public boolean matches(MemoryLevel other) {
        return this == other;
    }
}
