package app.core;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.Texture;
import org.jogamp.java3d.utils.image.TextureLoader;

import annotations.NonNull;
import annotations.Nullable;

/**
 * A texture kept by the image cache, made on demand from a cached image (or the part of it that its key
 * names) and kept while someone listens to it.
 */
public abstract class Archive extends Config<Texture> {

    /**
     * A copy-on-write list lets isInUse iterate while listeners are added from other threads.
     */
    private final List<ClCounter<? super Texture>> listeners = new CopyOnWriteArrayList<>();

    protected Archive(@Nullable AbstractCache cache) {
        super(Texture.class, cache);
    }

    /** The texture of the image that key names, read through the cache. */
    @NonNull
    static Archive create(@NonNull ImageCache cache, @NonNull ProgressListener3 key) {
        return new ImageTexture(cache, key);
    }

    /** A texture that never has data. */
    @NonNull
    public static Archive empty() {
        return new EmptyTexture();
    }

    @Override
    public abstract ProgressListener3 getKey();

    /** Keeps the texture while the listener is busy with it. */
    public void addListener(@NonNull ClCounter<? super Texture> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** True while one of the listeners is busy with the texture. */
    public boolean isInUse() {
        for (ClCounter<? super Texture> listener : listeners) {
            if (listener.isBusy(this)) {
                return true;
            }
        }
        return false;
    }

    /** The texture, made now if needed; null if it can't be made. */
    public Texture getContent() {
        return fetch();
    }

    /** The texture, made in the background if not there yet; the future completes with it (null if it can't be made). */
    public java.util.concurrent.CompletableFuture<Texture> whenLoaded() {
        // Returns at once when loaded; otherwise fetch runs on the common fork-join pool.
        Texture loaded = getValue();
        return loaded != null ? java.util.concurrent.CompletableFuture.completedFuture(loaded)
                : java.util.concurrent.CompletableFuture.supplyAsync(this::fetch);
    }

    /** Makes the texture now. */
    public void preload() throws IOException {
        if (isLoaded()) {
            return;
        }
        // A missing texture is reported as an IOException rather than stored as null.
        Texture texture = load();
        if (texture == null) {
            throw new IOException("No texture for " + this);
        }
        setValue(texture);
    }

    /** The texture of an image of the image cache. */
    private static final class ImageTexture extends Archive {

        @NonNull
        private final ProgressListener3 key;

        ImageTexture(@NonNull ImageCache cache, @NonNull ProgressListener3 key) {
            super(cache);
            this.key = key;
        }

        @Override
        public ProgressListener3 getKey() {
            return key;
        }

        @Override
        protected Texture load() throws IOException {
            AppDataLocation location = key.getImageKey();
            // cache is the ImageCache given to the constructor, so the cast holds.
            BufferedImage image = ((ImageCache) cache).getImage(location).fetch();
            // Throwing here makes Config.fetch mark the texture invalid, so it isn't read again
            // until revalidated.
            if (image == null) {
                throw new IOException("Image not available: " + location);
            }
            IntTuple4 bounds = location.getOptions();
            if (bounds != null) {
                // Clamping keeps the area inside the image, since getSubimage throws otherwise. On
                // a 100x50 image, bounds (120, 10, 40, 80) become x 99, y 10, width 1, height 40.
                int x = Math.max(0, Math.min(bounds.x, image.getWidth() - 1));
                int y = Math.max(0, Math.min(bounds.y, image.getHeight() - 1));
                int width = Math.max(1, Math.min(bounds.z, image.getWidth() - x));
                int height = Math.max(1, Math.min(bounds.w, image.getHeight() - y));
                image = image.getSubimage(x, y, width, height);
            }
            return new TextureLoader(image, TextureLoader.GENERATE_MIPMAP).getTexture();
        }

        @Override
        protected <G> boolean sameSource(Config<G> other) {
            // Two image textures are equivalent when their keys are equal, whatever cache they
            // belong to.
            return other instanceof ImageTexture texture && key.equals(texture.key);
        }

        @Override
        public String toString() {
            return key.toString();
        }
    }

    /** A texture without data. */
    private static final class EmptyTexture extends Archive {

        EmptyTexture() {
            super(null);
            // Marked invalid, so fetch returns null without calling load.
            setValid(false);
        }

        @Override
        public ProgressListener3 getKey() {
            return null;
        }

        @Override
        protected Texture load() {
            return null;
        }
    }
}
