/*
 * Pairs a LoadingCache with a key value, and the constructor throws NullPointerException if either
 * is null before it assigns the fields.
 */
package unnamed;

import annotations.NonNull;

import java.util.Objects;

import rv3D.NotNull;

record KeyedEntry<TKey, TData>(@NotNull @NonNull LoadingCache<TKey, TData> key, @NotNull @NonNull TKey data) {
    KeyedEntry(@NonNull LoadingCache<TKey, TData> key, @NonNull TKey data) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(data);
        this.data = data;
        this.key = key;
    }

    @NonNull
    public LoadingCache<TKey, TData> key() {
        return key;
    }

    @NonNull
    public TKey data() {
        return data;
    }
}
