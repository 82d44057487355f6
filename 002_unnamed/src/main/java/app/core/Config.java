package app.core;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A resource kept by a cache: its data is loaded on demand and kept until the resource is disposed. Two resources
 * that stand for the same data are equivalent (isEquivalent, which subclasses answer through sameSource or
 * matches). The switches read by the caches are system properties named app.core.*.
 *
 * @param <T> type of the resource's data
 */
public abstract class Config<T> {

    protected final Class<T> type;
    protected final AbstractCache cache;
    private final Object regulator;
    private T value;
    private boolean valid = true;
    private volatile boolean pending;
    private volatile boolean active;
    private final List<ClCounter<? super T>> dependents = new CopyOnWriteArrayList<>();
    private volatile long lastUsed = System.currentTimeMillis();
    private volatile long keepSince;

    /**
     * @param owner the cache that keeps the resource, or the regulator that schedules its loading
     */
    protected Config(Class<T> type, Object owner) {
        this.type = type;
        // The owner is kept as regulator either way, and as cache only when it is an
        // AbstractCache.
        this.cache = owner instanceof AbstractCache ? (AbstractCache) owner : null;
        this.regulator = owner;
    }

    // switches

    private static boolean flag(String name) {
        // Boolean.getBoolean is true only for a property equal to "true", ignoring case. An unset
        // property counts as false, so disabled, unsupported and noJarLookup default to enabled.
        return Boolean.getBoolean("app.core." + name);
    }

    public static boolean isQuiet() {
        return flag("quiet");
    }

    public static boolean isVerbose() {
        return flag("verbose");
    }

    public static boolean skipsEmptyCheck() {
        return flag("skipEmptyCheck");
    }

    public static boolean isEnabled() {
        return !flag("disabled");
    }

    public static boolean isSupported() {
        return !flag("unsupported");
    }

    public static boolean jarLookupEnabled() {
        return !flag("noJarLookup");
    }

    /** Stops errors on closing streams from being reported, for the rest of the run. */
    public static void suppressCloseErrors() {
        // This sets a JVM-wide system property, seen by every Config from then on.
        System.setProperty("app.core.quietClose", "true");
    }

    public static boolean closeErrorsSuppressed() {
        return flag("quietClose");
    }

    /** True if the resource exists, is valid and has its data. */
    public static boolean isValid(Config<?> resource) {
        return resource != null && resource.isValid() && resource.isLoaded();
    }

    // data

    /** Reads the data from the source. */
    protected abstract T load() throws IOException;

    /** The key the resource was requested with. */
    public abstract Object getKey();

    /** What the data is read from: the key unless a resource says otherwise. */
    public Object getSource() {
        return getKey();
    }

    public Class<T> getDataType() {
        return type;
    }

    public Object getRegulator() {
        return regulator;
    }

    /** The loaded data, or null if it isn't loaded. */
    public synchronized T getValue() {
        return value;
    }

    /** The data, loaded now if needed; null if it can't be loaded. */
    public T fetch() {
        // Use is recorded before the lock, even when the cached value is returned.
        lastUsed = System.currentTimeMillis();
        synchronized (this) {
            // An invalid resource returns without loading: a failed load is not tried again until
            // setValid(true) or invalidate(true).
            if (value != null || !valid) {
                return value;
            }
            pending = true;
        }
        // load runs outside the lock, so getValue and isLoaded are not blocked while it runs.
        try {
            T loaded = load();
            synchronized (this) {
                value = loaded;
            }
            return loaded;
        } catch (IOException e) {
            // Only an IOException marks the resource invalid. Other exceptions propagate, and
            // finally still clears pending.
            setValid(false);
            return null;
        } finally {
            pending = false;
        }
    }

    /** The data, loaded now in the calling thread if needed: same as {@link #fetch()}. */
    public T fetchBlocking() {
        return fetch();
    }

    public synchronized void setValue(T value) {
        this.value = value;
    }

    public synchronized boolean isLoaded() {
        return value != null;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Called by the cache now and then: a resource that is not active and was last used before cutoff
     * lets go of its data, and once it has none it is expired and the cache drops it.
     */
    public synchronized void update(long cutoff, long now) {
        // keepSince is the cutoff isExpired compares against.
        keepSince = cutoff;
        if (active) {
            // An active resource counts as used now, so it never loses its data or expires.
            lastUsed = now;
        } else if (lastUsed < cutoff) {
            // Only the data is dropped here; isExpired tells the cache when to remove the
            // resource.
            value = null;
        }
    }

    /** True when the resource was not used since the last cutoff and holds no data. */
    public synchronized boolean isExpired() {
        return value == null && !active && lastUsed < keepSince;
    }

    public synchronized boolean isValid() {
        return valid;
    }

    /** Drops the loaded data, so that it is loaded again when next used; fully also clears a failed load. */
    public synchronized void invalidate(boolean fully) {
        value = null;
        if (fully) {
            valid = true;
        }
    }

    public synchronized void setValid(boolean valid) {
        this.valid = valid;
    }

    /** Registers a dependent of the data: the resource stays active while it has dependents. */
    public Config<T> attach(ClCounter<? super T> dependent) {
        if (dependent != null && !dependents.contains(dependent)) {
            dependents.add(dependent);
        }
        // active follows the dependents list, so it is true exactly while one is registered.
        active = !dependents.isEmpty();
        return this;
    }

    /** Removes a dependent; the resource is no longer active once the last one is gone. */
    public void detach(ClCounter<? super T> dependent) {
        dependents.remove(dependent);
        active = !dependents.isEmpty();
    }

    public boolean isAvailable() {
        return isAvailable(false);
    }

    /** True if the data can be had: it is loaded, or the resource is still valid. */
    public boolean isAvailable(boolean verbose) {
        // verbose is ignored. A valid resource that isn't loaded yet also counts as available.
        return isLoaded() || isValid();
    }

    /** Bytes held by the loaded data (estimated from its kind). */
    public long getMemorySize(boolean active) {
        T data = getValue();
        if (data instanceof BufferedImage) {
            BufferedImage image = (BufferedImage) data;
            // The cast to long comes before the multiplication to avoid int overflow. A 1920x1080
            // image at 32 bits per pixel gives 8,294,400 bytes.
            return (long) image.getWidth() * image.getHeight() * image.getColorModel().getPixelSize() / 8;
        }
        if (data instanceof CharSequence) {
            // Two bytes for each char.
            return 2L * ((CharSequence) data).length();
        }
        if (data instanceof byte[]) {
            return ((byte[]) data).length;
        }
        return 0;
    }

    public long memorySize(boolean active) {
        return getMemorySize(active);
    }

    /** Drops the data; the resource is loaded again on next use. */
    void dispose() {
        synchronized (this) {
            value = null;
        }
        // dispose leaves valid unchanged, so a failed load stays failed.
        active = false;
    }

    // equivalence

    /** True if the other resource stands for the same data. */
    protected <G> boolean isEquivalent(Config<G> other) {
        return sameSource(other);
    }

    protected <G> boolean sameSource(Config<G> other) {
        return matches(other);
    }

    protected <G> boolean matches(Config<G> other) {
        // Needs the exact same class and equal keys; two null keys of the same class match.
        return other != null && other.getClass() == getClass() && Objects.equals(other.getKey(), getKey());
    }

    @Override
    public String toString() {
        return type.getSimpleName() + '[' + getKey() + ']';
    }
}
