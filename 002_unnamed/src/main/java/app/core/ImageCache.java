/*
 * Keeps four keyed sub-caches for data sources, images, text resources and textures. Entries are
 * mostly created on first request through computeIfAbsent, with a factory that receives this
 * cache, so equal keys share one entry until an expiry pass removes it. The many overloads build
 * an AppDataLocation or ProgressListener3 key from files, paths, kinds, blend modes and bounds,
 * then funnel into getImage or getTexture. Listeners passed in are attached to the returned entry,
 * whether it is new or already cached. getSize reports free heap, so entries are kept for less
 * time when memory is low.
 */
package app.core;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.jogamp.java3d.Texture;

import annotations.NonNull;
import annotations.Nullable;
import unnamed.ResourceLocator;

public class ImageCache extends AbstractCache {

    @NonNull
    private final ObjectCache<DockUi, DataSource> sourceCache;
    @NonNull
    private final ObjectCache<AppDataLocation, Band> imageMap;
    @NonNull
    private final ObjectCache<TextResourceKey, TextResource> mediaCache;
    @NonNull
    private final ObjectCache<ProgressListener3, Archive> textureCache;

    protected ImageCache(String name) {
        // Uses the shared 3000 ms default; the static imageCache is built through this
        // constructor.
        this(name, AbstractCache.defaultTimeoutMillis, TimeUnit.MILLISECONDS);
    }

    protected ImageCache(String name, long timeoutMs, TimeUnit unit) {
        super(name, timeoutMs, unit);
        // Registration order is the order in which removeEntry searches the sub-caches.
        sourceCache = register(new ObjectCache<>(DockUi.class, DataSource.class));
        imageMap = register(new ObjectCache<>(AppDataLocation.class, Band.class));
        mediaCache = register(new ObjectCache<>(TextResourceKey.class, TextResource.class));
        textureCache = register(new ObjectCache<>(ProgressListener3.class, Archive.class));
    }

    @Override
    public long getSize() {
        // For example, 300 MiB of free heap puts computeTimeout in the timeout / 60 band.
        return Runtime.getRuntime().freeMemory();
    }

    public TextResource getEntry(@NonNull TextResourceKey key) {
        return getEntry(key, null);
    }

    @NonNull
    public TextResource getEntry(@NonNull TextResourceKey key, @Nullable ClCounter<? super String> listener) {
        // The factory runs only for a key not yet present; the listener is attached whether the
        // entry is new or reused.
        TextResource entry = mediaCache.getItems().computeIfAbsent(key, k -> TextResource.create(this, k));
        if (listener != null) {
            entry.attach(listener);
        }
        return entry;
    }

    @NonNull
    public Band loadImage(@NonNull File file) {
        // File and Path requests use FileKind.GENERIC.
        return loadImage(FileKind.GENERIC, file.toPath());
    }

    @NonNull
    public Band loadImage(@NonNull Path path) {
        return loadImage(FileKind.GENERIC, path);
    }

    @NonNull
    public <T> Band loadImage(@NonNull Loader2<T> loader, @NonNull T data) {
        // Wraps the loader and data in a DockUi, which loadImage(DockUi) keys with BlendMode.ANY
        // and no bounds.
        return loadImage(new DockUi<>(loader, data));
    }

    @NonNull
    public Band loadImage(@NonNull DataSource source) {
        return loadImage(source.getKey());
    }

    @NonNull
    public Band putImage(AppDataLocation key, @NonNull BufferedImage img2) {
        // Replaces any entry already stored under the key instead of going through Band.create.
        CommandEvent image = new CommandEvent(key, img2, this);
        imageMap.getItems().put(key, image);
        return image;
    }

    @NonNull
    public Config<BufferedImage> requestImage(@NonNull FileKind kind, @NonNull Path file, @Nullable IntTuple4 optional) {
        return requestImage(kind, file, BlendMode.ANY, optional);
    }

    @NonNull
    public Config<BufferedImage> requestImage(@NonNull FileKind kind, @NonNull Path file, @NonNull BlendMode mode, @Nullable IntTuple4 optional) {
        return getImage(AppDataLocation.of(kind, file, mode, optional));
    }

    @NonNull
    public Band duplicateImage(@NonNull Band util, @Nullable IntTuple4 optional) {
        return duplicateImage(util, BlendMode.ANY, optional);
    }

    @NonNull
    public Band duplicateImage(@NonNull Band util, @NonNull BlendMode mode, @Nullable IntTuple4 optional) {
        // Keeps the source of the given image's key but applies the new mode and bounds; if an
        // equal key is already cached, that entry is returned.
        AppDataLocation key1 = AppDataLocation.of(util.getKey().source, mode, optional);
        return getImage(key1);
    }

    @NonNull
    public <T> Band loadImage(DockUi<T> source) {
        AppDataLocation key = AppDataLocation.of(source, BlendMode.ANY, null);
        return getImage(key);
    }

    @NonNull
    public Band getImage(@Nullable AppDataLocation key) {
        return imageMap.getItems().computeIfAbsent(key, k -> Band.create(ImageCache.this, key));
    }

    @NonNull
    public Band getImage(AppDataLocation key, @Nullable ClCounter<? super BufferedImage> listener) {
        Band image = getImage(key);
        if (listener != null) {
            image.addListener(listener);
        }
        return image;
    }

    @Nullable
    public Band findImage(@Nullable AppDataLocation key, @Nullable ClCounter<? super BufferedImage> listener) {
        // Never creates an entry; the listener is attached only when an entry is found.
        Band image = findImage(key);
        if (image != null && listener != null) {
            image.addListener(listener);
        }
        return image;
    }

    @Nullable
    protected Band findImage(@Nullable AppDataLocation key) {
        return imageMap.getItems().get(key);
    }

    public boolean hasImage(@Nullable AppDataLocation key) {
        Band image = findImage(key);
        return image != null;
    }

    @NonNull
    public Archive getTexture(@NonNull Band util) {
        return getTextureFor(util.getKey());
    }

    @NonNull
    public Archive getTextureFor(@NonNull AppDataLocation key) {
        // The texture is keyed by a task derived from the image key, so it is cached separately
        // from the image.
        ProgressListener3 task = ProgressListener3.of(key);
        final Archive archive = getTexture(task);
        return archive;
    }

    @NonNull
    public Archive getTexture(@NonNull ProgressListener3 task) {
        return getTexture(task, null);
    }

    @NonNull
    public Archive getTexture(@NonNull ProgressListener3 task, @Nullable ClCounter<? super Texture> listener) {
        // The texture is created from the task on first request only; later calls with an equal
        // task reuse it.
        final Archive tex = textureCache.getItems().computeIfAbsent(task, k -> Archive.create(ImageCache.this, task));
        if (listener != null) {
            tex.addListener(listener);
        }
        return tex;
    }

    @NonNull
    public Archive getTexture(@NonNull File file, @Nullable IntTuple4 bounds) {
        return getTexture(FileKind.GENERIC, file.toPath(), bounds);
    }

    @NonNull
    public Archive getTexture(@NonNull Band util, @Nullable IntTuple4 bounds) {
        return getTexture(util, BlendMode.ANY, bounds);
    }

    @NonNull
    public Archive getTexture(@NonNull Band util, BlendMode mode, @Nullable IntTuple4 bounds) {
        final ProgressListener3 textureTask = ProgressListener3.of(util.getKey().source, mode, bounds);
        return getTexture(textureTask);
    }

    @NonNull
    public Archive getTexture(@NonNull FileKind kind, Path file) {
        return getTexture(kind, file, null);
    }

    @NonNull
    public Archive getTexture(@NonNull FileKind kind, Path file, @Nullable IntTuple4 bounds) {
        final ProgressListener3 textureTask = ProgressListener3.of(kind, file, bounds);
        return getTexture(textureTask);
    }

    @Nullable
    public <K> DataSource findSource(@NonNull DockUi<K> sourceToRequest) {
        // Returns null for a null request or an unknown one, and never creates a source.
        if (sourceToRequest == null) {
            return null;
        }
        return sourceCache.getItems().get(sourceToRequest);
    }

    @NonNull
    public <K> DataSource getSource(@NonNull DockUi<K> sourceToRequest) {
        if (sourceToRequest == null) {
            return null;
        }
        Function<DockUi, DataSource> factory = this::createSource;
        DataSource source = sourceCache.getItems().computeIfAbsent(sourceToRequest, factory);
        if (!sourceToRequest.hasFallbacks()) {
            return source;
        }
        return sourceToRequest.fallbacks().map(this::getSource).filter(Objects::nonNull).filter(Config::isLoaded).findFirst().orElse(source);
    }

    private <K> DataSource createSource(DockUi<K> sourceToRequest) {
        return sourceToRequest.loader.load(ImageCache.this, sourceToRequest.getData());
    }

    public Band loadImage(@NonNull String ur) {
        // Tries the given path as an APP_PACKAGE file first; if that image is not loaded, it
        // returns the image for ResourceLocator's path, whether or not that one is loaded.
        Band image = loadImage(FileKind.APP_PACKAGE, Paths.get(ur));
        if (!image.isLoaded()) {
            image = loadImage(FileKind.APP_PACKAGE, Paths.get(ResourceLocator.getPathSuffix()));
        }
        return image;
    }

    @Deprecated
    @Nullable
    protected Band reloadImage(@Nullable Band source, @Nullable AppDataLocation key) {
        Band image;
        if (source != null && key != null) {
            image = getImage(key);
            BufferedImage im = source.getContent();
            image.setContent(im);
            return image;
        }
        return null;
    }

    @Nullable
    public boolean setImage(@Nullable BufferedImage img, @Nullable Band source) {
        if (source == null) {
            return false;
        }
        source.updateContent(img);

        return true;
    }

    public Collection<Band> getImages() {
        return imageMap.getItems().values();
    }
}
