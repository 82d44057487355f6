package unnamed;

import annotations.NonNull;

import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * A model loader for keys of another type: each key is mapped to a key of the source loader, which does the
 * loading.
 *
 * @param <TKeyNew> the key type of this loader
 * @param <TKey> the key type of the source loader
 */
final class KeyMappedLoader<TKeyNew, TKey> implements ModelLoader<TKeyNew> {

    @NonNull
    private final Function<TKeyNew, TKey> mapper;
    @NonNull
    private final Class<TKeyNew> keyClass;
    @NonNull
    private final ModelLoader<TKey> source;

    KeyMappedLoader(Function<TKeyNew, TKey> mapper, Class<TKeyNew> keyClass, ModelLoader<TKey> source) {
        // All three are required; a null throws at construction.
        this.mapper = Objects.requireNonNull(mapper);
        this.keyClass = Objects.requireNonNull(keyClass);
        this.source = Objects.requireNonNull(source);
    }

    @Override
    public boolean handlesNull() {
        // The source's answer is reported, but the mapper still sees the key first.
        return source.handlesNull();
    }

    @Override
    public boolean exists(@NonNull TKeyNew model) {
        return source.exists(mapper.apply(model));
    }

    @Override
    public CompletableFuture<InputStream> openStream(@NonNull TKeyNew model) throws ResourceException {
        return source.openStream(mapper.apply(model));
    }

    @Override
    public Class<TKeyNew> getModelClass() {
        // The key class of this loader, not the source's.
        return keyClass;
    }

    @Override
    public String describe(TKeyNew model) {
        return source.describe(mapper.apply(model));
    }
}
