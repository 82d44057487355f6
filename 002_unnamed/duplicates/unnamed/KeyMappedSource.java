/*
 * Adapts a ModelLoader that takes one key type into one that takes another. Each call converts the
 * incoming key with keyMapper and passes the result to the delegate. The delegate's answer is
 * returned unchanged. The constructor rejects null for all three components.
 */
package unnamed;

import annotations.NonNull;

import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import rv3D.NotNull;

record KeyMappedSource<TKeyNew, TKeyOrigin>(@NonNull @NotNull Function<TKeyNew, TKeyOrigin> keyMapper,
                                            @NonNull @NotNull Class<TKeyNew> keyType,
                                            @NonNull @NotNull ModelLoader<TKeyOrigin> delegate)
        implements ModelLoader<TKeyNew> {

    KeyMappedSource {
        Objects.requireNonNull(keyMapper);
        Objects.requireNonNull(keyType);
        Objects.requireNonNull(delegate);
    }

    /**
     * Throws on a null key before mapping, so keyMapper never sees null, even when the delegate's
     * handlesNull reports true.
     */
    private TKeyOrigin mapKey(TKeyNew model) {
        Objects.requireNonNull(model);
        return keyMapper.apply(model);
    }

    @Override
    public boolean handlesNull() {
        return delegate.handlesNull();
    }

    @Override
    public boolean exists2(@NonNull TKeyNew model) {
        return delegate.exists2(mapKey(model));
    }

    @Override
    public CompletableFuture<InputStream> openStream(@NonNull TKeyNew model)
            throws ResourceException {
        return delegate.openStream(mapKey(model));
    }

    @Override
    public String describe(@NonNull TKeyNew model) {
        return delegate.describe(mapKey(model));
    }
}
