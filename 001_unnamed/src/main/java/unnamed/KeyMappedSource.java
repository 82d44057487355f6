/*
 * Presents a KeyedSource under a different key type. Each key-based call runs the key through
 * mapper and forwards the result to the wrapped source, while isRemote is forwarded unchanged.
 * keyClass reports the new key type rather than the wrapped source's, and all three fields are
 * fixed at construction.
 */
package unnamed;

import annotations.NonNull;

import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import rv3D.NotNull;

record KeyMappedSource<TKeyNew, TKeyOrigin>(@NonNull @NotNull Function<TKeyNew, TKeyOrigin> mapper,
                                            @NonNull @NotNull Class<TKeyNew> keyClass,
                                            @NonNull @NotNull KeyedSource<TKeyOrigin> source) implements KeyedSource<TKeyNew> {
    KeyMappedSource(@NonNull Function<TKeyNew, TKeyOrigin> mapper, @NonNull Class<TKeyNew> keyClass, @NonNull KeyedSource<TKeyOrigin> source) {
        Objects.requireNonNull(mapper);
        Objects.requireNonNull(keyClass);
        Objects.requireNonNull(source);
        this.mapper = mapper;
        this.keyClass = keyClass;
        this.source = source;
    }

    /**
     * Rejects a null key before the mapper runs. The mapped key is forwarded without further
     * checks.
     */
    private TKeyOrigin mapKey(TKeyNew key) {
        TKeyOrigin mapped = this.mapper.apply(Objects.requireNonNull(key));
        return mapped;
    }

    @Override
    public boolean isRemote() {
        return this.source.isRemote();
    }

    @Override
    public boolean exists(@NonNull TKeyNew key) {
        return this.source.exists(this.mapKey(key));
    }

    /**
     * Any MissingEntryException or future outcome comes straight from the wrapped source, called
     * with the mapped key.
     */
    @Override
    public CompletableFuture<InputStream> openStream(@NonNull TKeyNew key) throws MissingEntryException {
        return this.source.openStream(this.mapKey(key));
    }

    @Override
    public String keyToString(@NonNull TKeyNew key) {
        return this.source.keyToString(this.mapKey(key));
    }

    @NonNull
    public Function<TKeyNew, TKeyOrigin> getMapper() {
        return this.mapper;
    }

    @Override
    public Class<TKeyNew> getKeyClass() {
        return this.keyClass;
    }

    @NonNull
    public Class<TKeyNew> getKeyClass2() {
        return this.keyClass;
    }

    @NonNull
    public KeyedSource<TKeyOrigin> getSource() {
        return this.source;
    }
}
