package app.graphics;

import java.io.IOException;
import java.util.Objects;

/**
 * A resource kept in a managed cache: its key, the value loaded for it, and whether that value is
 * loaded, still in memory or stale. Subclasses say how the value is loaded and how big it is.
 *
 * @param <T> the type of the value
 */
public abstract class Loader2<T> {

    private static int[] flags;

    /** The debug flags shared by the caches; null when none are set. */
    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] values) {
        flags = values;
    }

    protected final Class<T> type;
    protected final ManagedCache cache;
    private T value;
    private boolean loaded;
    private boolean stale;

    protected Loader2(Class<T> type, ManagedCache cache) {
        this.type = Objects.requireNonNull(type);
        this.cache = cache;
    }

    public Class<T> getType() {
        return type;
    }

    public ManagedCache getCache() {
        return cache;
    }

    /** The key the resource is cached under. */
    public abstract Object getKey();

    /** Reads the value of the resource. */
    protected abstract T load() throws IOException;

    /** True when other stands for the same key. */
    protected <G> boolean matchesKey(Loader2<G> other) {
        return other != null && Objects.equals(getKey(), other.getKey());
    }

    /** The value, loading it first when it is not in memory. */
    public synchronized T fetch() throws IOException {
        if (value == null || stale) {
            value = load();
            loaded = value != null;
            stale = false;
        }
        return value;
    }

    /** The value in memory, or null. */
    public synchronized T getValue() {
        return value;
    }

    public synchronized boolean hasValue() {
        return value != null;
    }

    public synchronized boolean hasMemory() {
        return value != null;
    }

    /** True once a value was loaded. */
    public synchronized boolean isReady() {
        return loaded;
    }

    public synchronized void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public synchronized boolean isStale() {
        return stale;
    }

    /** Marks the value as out of date: the next fetch loads it again. */
    public synchronized void invalidate(boolean recurse) {
        stale = true;
    }

    /** Bytes the value takes in memory; 0 when none is loaded, -1 when the subclass can't tell. */
    public long estimateSize(boolean children) {
        return hasValue() ? -1L : 0L;
    }

    /** True when there is something to load from. */
    public boolean exists(boolean children) {
        return hasValue();
    }

    /**
     * Drops the value from memory (only a stale one unless force) and returns the bytes freed, as far
     * as estimateSize tells.
     */
    public synchronized long evict(boolean force) {
        if (value == null || !(force || stale)) {
            return 0L;
        }
        long size = Math.max(0L, estimateSize(false));
        value = null;
        return size;
    }

    /** Lets go of the value. */
    void dispose() {
        synchronized (this) {
            value = null;
            loaded = false;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getKey() + "]";
    }
}
