package app.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.jogamp.java3d.Texture;
import org.jogamp.java3d.utils.image.TextureLoader;

/**
 * A texture of the cache, made on demand from the image its descriptor names. Observers are told when the texture
 * is ready; it can be waited for as a future.
 */
public class ImageFuture extends CacheEvent<Texture> {

    /**
     * This is made on first use by empty(). It is volatile so that the check outside the lock sees
     * a fully built future.
     */
    private static volatile ImageFuture empty;

    private final ImageCache cache;
    private final ImageDescriptor descriptor;
    private volatile CompletableFuture<Texture> future;

    protected ImageFuture(ImageCache cache, ImageDescriptor descriptor) {
        super(Texture.class, cache);
        this.cache = cache;
        this.descriptor = descriptor;
    }

    public static ImageFuture create(ImageCache cache, ImageDescriptor descriptor) {
        return new ImageFuture(cache, descriptor);
    }

    /** the texture future that never has a texture */
    public static ImageFuture empty() {
        ImageFuture result = empty;
        if (result == null) {
            synchronized (ImageFuture.class) {
                if (empty == null) {
                    // With no descriptor, readImage yields null, getStorage is null and matches is
                    // always false.
                    empty = new ImageFuture(ManagedCache.imageCache, null);
                }
                result = empty;
            }
        }
        return result;
    }

    @Override
    public ImageDescriptor getSource() {
        return descriptor;
    }

    @Override
    public Meta getStorage() {
        return descriptor == null ? null : Meta.RAM;
    }

    @Override
    public long getDataSize(boolean asReference) {
        Texture texture = isLoaded() ? getData() : null;
        // This counts 4 bytes a pixel, so a 256 by 256 texture counts 262,144 bytes. A texture
        // that is not loaded counts 0.
        return texture == null ? 0 : 4L * texture.getWidth() * texture.getHeight();
    }

    /** reads the image of the descriptor through the cache and makes a texture of it */
    @Override
    protected Texture readImage() throws IOException {
        if (descriptor == null) {
            return null;
        }
        BufferedImage image = cache.getImage(descriptor.getSource()).getData();
        // A missing image becomes an IOException rather than a null texture, so a failed read is
        // reported as an error.
        if (image == null) {
            throw new IOException("no image for " + descriptor);
        }
        // Mipmaps are generated, so the texture takes more memory than the estimate in
        // getDataSize.
        return new TextureLoader(image, TextureLoader.GENERATE_MIPMAP).getTexture();
    }

    @Override
    protected <G> boolean matches(CacheEvent<G> other) {
        // Only futures with equal, non-null descriptors match. The empty future matches nothing.
        return other instanceof ImageFuture && descriptor != null
                && descriptor.equals(((ImageFuture) other).descriptor);
    }

    /** the texture, made now if it is not yet; null if it cannot be made */
    public Texture getImage() {
        return getData();
    }

    public boolean isReady() {
        return isLoaded();
    }

    /** makes the texture now */
    public Texture load() {
        return getData();
    }

    /** makes the texture now */
    public void resolve() {
        getData();
    }

    /** the texture, made in the background; the same future on every call until it completes with a failure */
    public synchronized CompletableFuture<Texture> asFuture() {
        CompletableFuture<Texture> current = future;
        // A failed future is replaced on the next call, so a failure is retried. The lock keeps
        // two callers from starting two loads at once.
        if (current == null || current.isCompletedExceptionally()) {
            current = CompletableFuture.supplyAsync(() -> {
                Texture texture = getData();
                // A null texture completes the future exceptionally, so the next call starts a new
                // load.
                if (texture == null) {
                    throw new IllegalStateException("no texture for " + descriptor);
                }
                return texture;
            });
            future = current;
        }
        return current;
    }

    public CompletableFuture<Texture> loadTexture() {
        return asFuture();
    }

    /** starts making the texture in the background */
    public ImageFuture start() {
        asFuture();
        return this;
    }

    /** makes the texture for the owner; see {@link #toFuture()} */
    public ImageFuture load(Object owner) {
        return start();
    }

    public CompletableFuture<Texture> toFuture() {
        return asFuture();
    }

    /** adds the filter as an observer and returns this future */
    public ImageFuture withFilter(Filter<? super Texture> filter) {
        observe(filter);
        return this;
    }

    public void removeFilter(Filter<? super Texture> filter) {
        removeObserver(filter);
    }

    public void removeListener(Filter<? super Texture> listener) {
        removeObserver(listener);
    }

    @Override
    public String toString() {
        return "ImageFuture[" + descriptor + "]";
    }
}
