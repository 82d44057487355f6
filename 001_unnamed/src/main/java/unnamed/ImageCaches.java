package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

/**
 * Makes the caches of images whose images are loaded by a function of their key; the caches keep their images in
 * the stores of one cache registry.
 */
public final class ImageCaches {

    /** Loads the image of a key; null when the key has none. */
    @FunctionalInterface
    public interface ImageSource<K> {
        BufferedImage load(K key) throws IOException;
    }

    private final CacheRegistry registry;

    public ImageCaches(CacheRegistry registry) {
        this.registry = Objects.requireNonNull(registry);
    }

    /**
     * A cache of the images of keys of the class: an image is loaded by the source when it is first asked for and
     * kept until it is evicted. A key whose source gives no image is missing.
     */
    public <K> LoadingCache<K, BufferedImage> createCache(Class<K> keyClass, ImageSource<K> source) {
        Objects.requireNonNull(source);
        return new SynchronousCache<K, BufferedImage>(registry, keyClass, BufferedImage.class) {
            @Override
            public boolean isLoadable(K key) {
                // Only null keys are refused. Whether a key has an image shows only when the
                // source is called.
                return key != null;
            }

            @Override
            protected CompletableFuture<BufferedImage> fetchAsync(K key) {
                try {
                    BufferedImage image = source.load(key);
                    // A null image fails the future with MissingEntryException instead of
                    // completing with null.
                    return image != null ? CompletableFuture.completedFuture(image)
                            : CompletableFuture.failedFuture(new MissingEntryException(this, key));
                } catch (IOException e) {
                    // Only IOException becomes a failed future. An unchecked exception from the
                    // source leaves this method.
                    return CompletableFuture.failedFuture(e);
                }
            }

            @Override
            protected String describeKey(K key) {
                // For example, a String key "a.png" is described as "String:a.png".
                return keyClass.getSimpleName() + ":" + key;
            }
        };
    }
}
