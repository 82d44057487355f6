package unnamed;

import annotations.NonNull;

import java.util.Objects;

import rv3D.NotNull;

/**
 * Identifies an entry of an {@link AsyncCache} by its key.
 *
 * @param <TKey>   Key type.
 * @param <TData>  Value type of the cache.
 * @param store     cache the entry belongs to.
 * @param key       key identifier for the entry.
 */
record KeyedEntry<TKey, TData>(@NonNull @NotNull AsyncCache<TKey, TData> store, @NonNull @NotNull TKey key) {
    KeyedEntry {
        Objects.requireNonNull(store);
        Objects.requireNonNull(key);
    }
}
