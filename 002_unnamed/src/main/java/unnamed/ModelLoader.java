/*
 * Declares a keyed stream source and builds fetchers from it. Every buildFetcher variant ends in
 * createFetcher, which chooses the fetcher type by handlesNull(); mapModel adapts the loader to
 * another key type through a conversion function.
 */
package unnamed;

import annotations.NonNull;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface ModelLoader<TKey> {

    boolean handlesNull();

    boolean exists(@NonNull TKey model);

    CompletableFuture<InputStream> openStream(@NonNull TKey model) throws ResourceException;

    Class<TKey> getModelClass();

    String describe(TKey model);

    default <TData> AsyncCache<TKey, TData> buildFetcher(@NonNull StreamDecoder<TData> decoder, @NonNull CacheRegistry registry, @NonNull Class<TData> dataClass) {
        return createFetcher(this, decoder, registry, dataClass);
    }

    default <TData> AsyncCache<TKey, TData> buildFetcher(@NonNull Function<InputStream, TData> function, @NonNull CacheRegistry registry, @NonNull Class<TData> dataClass) {
        // Adapts the Function to a StreamDecoder by method reference; Function.apply declares no
        // checked exceptions, so only unchecked ones can escape it.
        return createFetcher(this, function::apply, registry, dataClass);
    }

    default AsyncCache<TKey, InputStream> buildDefaultFetcher() {
        return buildFetcher(CacheRegistry.INSTANCE);
    }

    default AsyncCache<TKey, InputStream> buildFetcher(CacheRegistry registry) {
        // With the identity decoder, the fetcher yields the opened InputStream itself.
        return createFetcher(this, StreamDecoder.IDENTITY, registry, InputStream.class);
    }

    static <TKey, TData> AsyncCache<TKey, TData> createFetcher(@NonNull ModelLoader<TKey> loader, StreamDecoder<TData> decoder, @NonNull CacheRegistry registry, @NonNull Class<TData> dataClass) {
        // Loaders that report handling null keys get NullHandlingFetcher; all others get
        // DefaultFetcher, with the same arguments.
        if (loader.handlesNull()) {
            return new NullHandlingFetcher<>(registry, loader.getModelClass(), dataClass, loader, decoder);
        }
        return new DefaultFetcher<>(registry, loader.getModelClass(), dataClass, loader, decoder);
    }

    default <TKeyNew> ModelLoader<TKeyNew> mapModel(Function<TKeyNew, TKey> function, Class<TKeyNew> keyClass) {
        return new KeyMappedLoader<>(function, keyClass, this);
    }
}
