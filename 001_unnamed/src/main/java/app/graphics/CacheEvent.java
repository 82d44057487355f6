package app.graphics;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A resource kept by an image cache, a {@link Loader2} whose data can also be set and is watched: its data is read
 * on demand, and the filters observing it are told when it changes; a filter that no longer wants the resource is
 * dropped.
 *
 * @param <T> type of the resource's data
 */
public abstract class CacheEvent<T> extends Loader2<T> {

    /**
     * Copy-on-write lets setImage remove observers while iterating over them without a
     * concurrent-modification error.
     */
    private final List<Filter<? super T>> observers = new CopyOnWriteArrayList<>();
    private T data;
    private boolean dirty;
    private boolean active;
    /**
     * Volatile because isPending reads it without taking the lock.
     */
    private volatile boolean pending;

    protected CacheEvent(Class<T> type, ImageCache cache) {
        super(type, cache);
    }

    /** True if the resource is a loaded cache resource. */
    public static boolean isValid(Object resource) {
        // instanceof is false for null, so null is never valid.
        return resource instanceof CacheEvent && ((CacheEvent<?>) resource).isLoaded();
    }

    public ManagedCache getContext() {
        return getCache();
    }

    /** The key the resource was requested with. */
    public abstract Object getSource();

    @Override
    public Object getKey() {
        return getSource();
    }

    /** The data, read now if it isn't loaded yet; null if it can't be read. */
    @Override
    protected T load() throws IOException {
        // Gives null for unreadable data, whereas fetch throws.
        return getData();
    }

    @Override
    public T fetch() throws IOException {
        T value = getData();
        // An unreadable source becomes an IOException here instead of a null value.
        if (value == null) {
            throw new IOException("Can't read " + getSource());
        }
        return value;
    }

    @Override
    public synchronized T getValue() {
        return data;
    }

    @Override
    public synchronized boolean hasValue() {
        return data != null;
    }

    @Override
    public synchronized boolean hasMemory() {
        return data != null;
    }

    @Override
    public synchronized long evict(boolean force) {
        // Data stays unless forced or stale. The return is the bytes freed, or 0 when nothing was
        // dropped.
        if (data == null || !(force || isStale())) {
            return 0L;
        }
        // A negative size counts as nothing freed.
        long size = Math.max(0L, getDataSize(false));
        data = null;
        return size;
    }

    /** Where the resource's data is kept. */
    public abstract Meta getStorage();

    /** Bytes held by the data; with asReference, only what this resource holds itself. */
    public abstract long getDataSize(boolean asReference);

    /** Reads the data from its source. */
    protected abstract T readImage() throws IOException;

    /** True if the other resource stands for the same data. */
    protected abstract <G> boolean matches(CacheEvent<G> other);

    /** The data, read from the source on first use; null if it can't be read. */
    public synchronized T getData() {
        // The lock admits the same thread again, so a call made from within readImage sees pending
        // and returns null instead of reading again.
        if (data == null && !pending) {
            pending = true;
            try {
                // Observers are told while the lock is still held.
                setImage(readImage());
            } catch (IOException e) {
                // A failed read leaves no data, so the next call tries again.
                data = null;
            } finally {
                pending = false;
            }
        }
        return data;
    }

    /** Reads the data in the background; the future completes with it (null if it can't be read). */
    public java.util.concurrent.CompletableFuture<T> loadImage() {
        return java.util.concurrent.CompletableFuture.supplyAsync(this::getData);
    }

    /** Sets the data and tells the observers; the observers that no longer want this resource are dropped. */
    protected synchronized void setImage(T value) {
        this.data = value;
        // Fresh data is by definition unchanged since it was read.
        this.dirty = false;
        setLoaded(value != null);
        for (Filter<? super T> filter : observers) {
            // Observers that refuse are dropped. A weak filter whose owner has been collected
            // refuses.
            if (!filter.test(this)) {
                observers.remove(filter);
            }
        }
    }

    public synchronized boolean isLoaded() {
        return data != null;
    }

    /** True while the data is being read. */
    public boolean isPending(boolean onLoad) {
        return pending;
    }

    /** True if the resource has data or can read it, and its data is not changed since. */
    public boolean isValid() {
        return exists() && !isDirty();
    }

    /** True if the resource has data or can read it. */
    public boolean exists() {
        return isLoaded() || getStorage() != null;
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    /** Marks the data as changed since it was read. */
    public synchronized void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** True once the resource has observers. */
    public boolean isActive() {
        return active;
    }

    /** Called when the first observer arrives: the resource becomes active. */
    protected void attach() {
        active = true;
    }

    /** Adds the observer; it is told at once if the data is already loaded. */
    public CacheEvent<T> observe(Filter<? super T> filter) {
        // Checked before adding, so attach runs only when the list goes from empty to non-empty.
        boolean first = observers.isEmpty();
        observers.add(filter);
        if (first) {
            attach();
        }
        // Told at once only when data is loaded. An observer that refuses is removed again.
        if (isLoaded() && !filter.test(this)) {
            observers.remove(filter);
        }
        return this;
    }

    public void removeObserver(Filter<? super T> filter) {
        observers.remove(filter);
        // Only the removal of the last observer clears active.
        if (observers.isEmpty()) {
            active = false;
        }
    }

    /** Drops the data; it is read again on next use. */
    public synchronized void release() {
        data = null;
    }
}
