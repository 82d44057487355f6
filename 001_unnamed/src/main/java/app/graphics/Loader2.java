package app.graphics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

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
    /**
     * This starts at construction, so a new resource is neither expired nor evicted until a cutoff
     * later than its creation.
     */
    private volatile long lastUsed = System.currentTimeMillis();
    /**
     * This is 0 until the first update, so isExpired stays false until then.
     */
    private volatile long keepSince;

    protected Loader2(Class<T> type, ManagedCache cache) {
        this.type = Objects.requireNonNull(type);
        this.cache = cache;
    }

    public Class<T> getValueType() {
        return type;
    }

    /** Where the value's data is kept: in memory, unless the resource reads it from elsewhere. */
    public Meta getType() {
        return Meta.RAM;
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
        lastUsed = System.currentTimeMillis();
        // A load that returns null leaves the value null and loaded false, so every later fetch
        // tries to load again.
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
        // The default -1 means unknown. Evict counts it as 0 bytes freed.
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
        // Without force, only a stale value is dropped. A fresh one stays and 0 is returned.
        if (value == null || !(force || stale)) {
            return 0L;
        }
        long size = Math.max(0L, estimateSize(false));
        value = null;
        return size;
    }

    /**
     * Called by the cache now and then: a resource last used before cutoff lets go of its value, and
     * once it has none it is expired and the cache drops it.
     */
    public synchronized void update(long cutoff, long now) {
        // The cutoff is recorded first because isExpired and isInUse compare lastUsed with it. For
        // example, with a cutoff of 1000 and lastUsed at 900, the value is dropped and isExpired
        // becomes true.
        keepSince = cutoff;
        if (lastUsed < cutoff) {
            // Eviction keeps the loaded flag, so isReady stays true after the value is gone. The
            // next fetch loads it again.
            evict(true);
        }
    }

    /** True when the resource was not used since the last cutoff and holds no value. */
    public synchronized boolean isExpired() {
        return value == null && lastUsed < keepSince;
    }

    /** True when the resource holds its value and was used since the last cutoff. */
    public synchronized boolean isInUse() {
        return value != null && lastUsed >= keepSince;
    }

    private final List<Listener<? super T>> listeners = new CopyOnWriteArrayList<>();

    /** Binds the listener to this resource (once) and returns this resource. */
    public Loader2<T> bind(Listener<? super T> listener) {
        addListener(listener);
        return this;
    }

    /** Unbinds the listener from this resource (see bind). */
    public void unbind(Listener<? super T> listener) {
        removeListener(listener);
    }

    public void addListener(Listener<? super T> listener) {
        // Duplicates are found with equals. Each call to Listener.of makes a new lambda, so those
        // are never treated as the same listener.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener<? super T> listener) {
        listeners.remove(listener);
    }

    /** The listeners bound to this resource that belong to it. */
    public List<Listener<? super T>> getListeners() {
        List<Listener<? super T>> bound = new ArrayList<>();
        for (Listener<? super T> listener : listeners) {
            // Listeners that are bound here but whose test rejects this resource are left out.
            if (listener.test(this)) {
                bound.add(listener);
            }
        }
        return bound;
    }

    /** Lets go of the value. */
    void dispose() {
        // Unlike evict, this also clears loaded, so isReady turns false.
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
