package app.core;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import annotations.NonNull;
import annotations.Nullable;
import unnamed.StockImage;

/**
 * An image kept by the image cache: read on demand, brought to its blend mode, kept while someone
 * listens to it, and read again once invalidated.
 */
public abstract class Band extends Config<BufferedImage> {

    @Nullable
    private final BlendMode blendMode;
    /**
     * A copy-on-write list lets isInUse iterate while listeners are added from other threads.
     */
    private final List<ClCounter<? super BufferedImage>> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param blendMode the pixel format the image is brought to, null to keep it as read
     * @param cache the cache that keeps the image, may be null
     */
    protected Band(@Nullable BlendMode blendMode, @Nullable AbstractCache cache) {
        super(BufferedImage.class, cache);
        this.blendMode = blendMode;
    }

    /** The image of the request, read through the cache's data source. */
    @NonNull
    static Band create(@NonNull ImageCache cache, @NonNull AppDataLocation key) {
        // The cached image is brought to the key's blend mode.
        return new CachedImageSource(key, key.getBlendMode(), cache);
    }

    /** An image that never has data. */
    @NonNull
    public static Band empty() {
        return new PathBand(null, null);
    }

    /** The image read from the first path, or from the second one when the first can't be read. */
    @NonNull
    public static Band of(@Nullable Path first, @Nullable Path second) {
        return new PathBand(first, second);
    }

    private static Band defaultImage;

    /** The transparent one-pixel image, put into the image cache on first use and kept there. */
    @NonNull
    public static synchronized Band getDefault() {
        // Made once under the class lock. Marking it active keeps its data through cache updates,
        // since update treats an active resource as just used.
        if (defaultImage == null) {
            AppDataLocation key = AppDataLocation.of(new DockUi<>(Loader2.DEFAULT, StockImage.TRANSP.name()), BlendMode.ANY, null);
            defaultImage = AbstractCache.imageCache.putImage(key, StockImage.TRANSP.image);
            defaultImage.setActive(true);
        }
        return defaultImage;
    }

    @Override
    public abstract AppDataLocation getKey();

    @Nullable
    public BlendMode getBlendMode() {
        return blendMode;
    }

    /** Where the image data is kept. */
    public abstract Bound getBound();

    /** The file the image is read from, null when it isn't read from a file. */
    @Nullable
    public abstract Path getFilePath();

    @Nullable
    public Path getSourcePath() {
        return getFilePath();
    }

    // ---------------------------------------------------------------- listeners

    /** Keeps the image while the listener is busy with it. */
    public void addListener(@NonNull ClCounter<? super BufferedImage> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addCounter(@NonNull ClCounter<? super BufferedImage> counter) {
        addListener(counter);
    }

    public void removeListener(ClCounter<? super BufferedImage> listener) {
        listeners.remove(listener);
    }

    /** True while one of the listeners is busy with the image. */
    public boolean isInUse() {
        for (ClCounter<? super BufferedImage> listener : listeners) {
            if (listener.isBusy(this)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- data

    /** The image, read now if needed; null if it can't be read. */
    public BufferedImage getImage() {
        return fetch();
    }

    public BufferedImage getContent() {
        return fetch();
    }

    public void setContent(BufferedImage image) {
        setValue(image);
    }

    /** Replaces the image by one made elsewhere; the band is valid again if the image is there. */
    public void updateContent(BufferedImage image) {
        setValue(image);
        // The band is valid again when there is an image or a file to read it from; with neither,
        // fetch returns null without loading.
        setValid(image != null || getFilePath() != null);
    }

    /** Reads the image in the background. */
    public CompletableFuture<BufferedImage> loadImage() {
        // fetch runs on the common pool even when the image is already loaded.
        return CompletableFuture.supplyAsync(this::fetch);
    }

    /** Drops the image and clears a failed read, so that the next use reads it again. */
    public void invalidate() {
        // dispose drops the data and the active flag, and setValid(true) clears a failed read;
        // together they make the next fetch read again.
        dispose();
        setValid(true);
    }

    /** Drops the image and its listeners once the cache no longer keeps it. */
    public void release() {
        dispose();
        // onRelease clears the listeners after the data is dropped; subclasses may extend it.
        onRelease();
    }

    protected void onRelease() {
        listeners.clear();
    }

    public boolean isReady() {
        // True while valid with no read in progress, whether or not data is loaded yet.
        return isValid() && !isPending();
    }

    public boolean isPresent() {
        return isAvailable(false);
    }

    public boolean isUnavailable() {
        return !isAvailable();
    }

    // ---------------------------------------------------------------- size

    public int getWidth() {
        BufferedImage image = getValue();
        // Only loaded data is measured: 0 when the image isn't loaded, and no read is started.
        return image != null ? image.getWidth() : 0;
    }

    public int getHeight() {
        BufferedImage image = getValue();
        return image != null ? image.getHeight() : 0;
    }

    public int getImageWidth() {
        return getWidth();
    }

    public int getImageHeight() {
        return getHeight();
    }

    /** An image read straight from files, outside the cache. */
    private static final class PathBand extends Band {

        private final Path first;
        private final Path second;

        PathBand(Path first, Path second) {
            // A path band has no blend mode and no cache, so images stay as read.
            super(null, null);
            this.first = first;
            this.second = second;
            // With no paths, the band is invalid and fetch never calls load.
            if (first == null && second == null) {
                setValid(false);
            }
        }

        @Override
        protected BufferedImage load() throws IOException {
            // Readability is checked on each call, so the file used may change between calls.
            Path path = getFilePath();
            if (path == null) {
                return null;
            }
            BufferedImage image = ImageIO.read(path.toFile());
            // ImageIO.read returns null for formats it can't read; throwing makes fetch mark the
            // band invalid.
            if (image == null) {
                throw new IOException("Not an image: " + path);
            }
            return image;
        }

        /** Not requested through the cache: no key. */
        @Override
        public AppDataLocation getKey() {
            return null;
        }

        @Override
        public Bound getBound() {
            return getFilePath() != null ? Bound.FILE : Bound.RAM;
        }

        @Override
        public Path getFilePath() {
            if (first != null && Files.isReadable(first)) {
                return first;
            }
            if (second != null && Files.isReadable(second)) {
                return second;
            }
            return null;
        }

        @Override
        public int getWidth() {
            // Unlike the base class, asking for the size here reads the image.
            BufferedImage image = fetch();
            return image != null ? image.getWidth() : 0;
        }

        @Override
        public int getHeight() {
            BufferedImage image = fetch();
            return image != null ? image.getHeight() : 0;
        }

        @Override
        public String toString() {
            return "Band[" + first + ", " + second + "]";
        }
    }
}
