package unnamed;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

/**
 * Loads values (images) for keys and keeps the loaded ones until they are evicted. Subclasses
 * say which keys they can load, load one, and describe a key for the log. Background loads run on
 * the executor of the cache registry.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
abstract class AbstractLoader<K, V> {

    private final CacheRegistry registry;
    private final Class<K> keyType;
    private final Class<V> valueType;
    /**
     * A ConcurrentHashMap holds no null values, which is why a null load result is never kept.
     */
    private final Map<K, V> loaded = new ConcurrentHashMap<>();

    protected AbstractLoader(CacheRegistry registry, Class<K> keyType, Class<V> valueType) {
        this.registry = registry;
        this.keyType = keyType;
        this.valueType = valueType;
    }

    /** {@code true} if the value of the key can be loaded. */
    public abstract boolean isLoadable(K key);

    /** Loads the value of the key, or returns {@code null} if there is none. */
    protected abstract V loadImage(K key) throws InterruptedException, IOException, ExecutionException;

    /** The key as the log shows it. */
    protected abstract String describeKey(K key);

    public Class<K> getKeyType() {
        return keyType;
    }

    public Class<V> getValueType() {
        return valueType;
    }

    /** The value of the key: the one kept, else a newly loaded one (kept from now on). */
    public V get(K key) throws InterruptedException, IOException, ExecutionException {
        // Lookup and load are not one step: two threads missing the same key both load it, and the
        // later put replaces the earlier value.
        V value = loaded.get(key);
        if (value != null) {
            return value;
        }
        value = loadImage(key);
        if (value != null) {
            loaded.put(key, value);
        } else {
            // Nothing is kept, so the next get for this key loads again.
            Log.logger.debug("nothing loaded for " + describeKey(key));
        }
        return value;
    }

    /** Loads the value of the key on the registry's executor. */
    public CompletableFuture<V> getAsync(K key) {
        CompletableFuture<V> result = new CompletableFuture<>();
        registry.getExecutor().execute(() -> {
            try {
                result.complete(get(key));
            } catch (InterruptedException e) {
                // Restores the interrupt flag on the executor thread before failing the future.
                Thread.currentThread().interrupt();
                result.completeExceptionally(e);
            } catch (IOException | ExecutionException | RuntimeException e) {
                // Runtime failures also complete the future, so a caller waiting on it is not left
                // hanging.
                result.completeExceptionally(e);
            }
        });
        return result;
    }

    /** Drops the value kept for the key; {@code true} if one was kept. */
    protected boolean evict(K key) {
        // False when nothing was kept for the key, including after a null load.
        return loaded.remove(key) != null;
    }

    public void evictAll() {
        loaded.clear();
    }
}
