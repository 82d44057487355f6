/*
 * Caches image loaders in four keyed maps: sources by Handle, images by ImageSource2, text sources
 * by Location and texture futures by ImageDescriptor. Each map is registered with the ManagedCache
 * base, so periodic cleanup and eviction cover it. The getImage, loadImage and reloadImage
 * overloads build an ImageSource2 and end in getImage(ImageSource2). The texture overloads build
 * an ImageDescriptor and end in getTexture(ImageDescriptor, Filter). Both use computeIfAbsent, so
 * there is one loader per key, and a listener is attached to the returned loader after the lookup.
 */
package app.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jogamp.java3d.Texture;

import annotations.NonNull;
import annotations.Nullable;
import unnamed.ResourceLocator2;

public class ImageCache extends ManagedCache {

    /**
     * Reads the static defaultTimeout, so that field must be set before any ImageCache is built;
     * the ManagedCache static initializer sets it before constructing the shared instance.
     */
    protected ImageCache(String name) {
        this(name, defaultTimeout, TimeUnit.MILLISECONDS);
    }

    @NonNull
    private final CacheEntry<Handle, ImageSourceBase> sources;

    @NonNull
    private final CacheEntry<ImageSource2, ImageRef> images;

    @NonNull
    private final CacheEntry<Location, TextSource> textures;

    @Override
    public long memoryLimit() {
        // Free heap in bytes, which budgetFor turns into a retention time: with 300 MB free and a
        // 3000 ms budget, entries are kept 3000 / 60 = 50 ms.
        return Runtime.getRuntime().freeMemory();
    }

    public TextSource getTexture(@NonNull Location src) {
        return getTexture(src, null);
    }

    /** The text resource at the location, made and kept by this cache on first use. */
    public TextSource lookup(@NonNull Location src) {
        return getTexture(src);
    }

    @NonNull
    public TextSource getTexture(@NonNull Location src, @Nullable final Filter<? super String> listener) {
        // computeIfAbsent builds the TextSource only when the location has no entry, so later
        // calls get the same instance; the listener is attached on every call, whether the entry
        // is new or already held.
        TextSource tex = textures.getEntries().computeIfAbsent(src, loc -> TextSource.create(this, loc)); // finds or creates

        if(listener != null) {
            tex.observe(listener);
        }

        return tex;
    }

    /**
     * The four maps are final and are assigned only here, after super, which is why the
     * one-argument constructor must delegate to this one.
     */
    protected ImageCache(String n, long delay, TimeUnit unit) {
        super(n, delay, unit);

        sources = register(new CacheEntry<>(Handle.class, ImageSourceBase.class));
        images = register(new CacheEntry<>(ImageSource2.class, ImageRef.class));
        textures = register(new CacheEntry<>(Location.class, TextSource.class));
        textureSources = register(new CacheEntry<>(ImageDescriptor.class, ImageFuture.class));
    }

    public @NonNull ImageRef getImage(@NonNull File source) {
        return getImage(SourceKind.GENERIC, source.toPath());
    }

    public @NonNull ImageRef getImage(@NonNull Path source) {
        return getImage(SourceKind.GENERIC, source);
    }

    public @NonNull <T> ImageRef getImage(@NonNull SourceFactory<T> kind, @NonNull T source) {
        return getImage(new Handle<>(kind, source));
    }

    public @NonNull ImageRef getImage(@NonNull ImageSourceBase source) {
        return getImage(source.getKey());
    }

    @NonNull
    public ImageRef putImage(ImageSource2 src, @NonNull BufferedImage img) {
        Map<ImageSource2, ImageRef> map = images.getEntries();
        ImageRef assembly = new RamImage(src, img, this);

        // Unlike getImage, this overwrites any entry already held for src with a new RamImage
        // wrapping the given pixels, so the previous ref is no longer reachable through the cache.
        map.put(src, assembly);

        return assembly;
    }

    public @NonNull Loader2<BufferedImage> loadImage(@NonNull SourceKind type, @NonNull Path source, @Nullable LoadOptions options) {
        return loadImage(type, source, CachePolicy.ANY, options);
    }

    public @NonNull Loader2<BufferedImage> loadImage(@NonNull SourceKind type, @NonNull Path source, @NonNull CachePolicy policy, @Nullable LoadOptions options) {
        // The ImageRef that getImage returns is handed back through its Loader2 view.
        return getImage(ImageSource2.fromPath(type, source, policy, options));
    }

    public @NonNull ImageRef reloadImage(@NonNull final ImageRef old, @Nullable LoadOptions options) {
        return reloadImage(old, CachePolicy.ANY, options);
    }

    public @NonNull ImageRef reloadImage(@NonNull final ImageRef old, @NonNull CachePolicy policy, @Nullable LoadOptions options) {
        // Builds a key from the old ref's handle with the new policy and options and looks it up
        // like any other key; the old ref is neither removed nor changed.
        return getImage(ImageSource2.fromHandle(old.getSource().handle, policy, options));
    }

    public @NonNull <T> ImageRef getImage(Handle<T> handle) {
        return getImage(ImageSource2.fromHandle(handle, CachePolicy.ANY, null));
    }

    public @NonNull ImageRef getImage(@Nullable ImageSource2 key) {
        Map<ImageSource2, ImageRef> map = images.getEntries();

        // The lambda argument and key are the same object, so creating the ref from key is
        // equivalent.
        return map.computeIfAbsent(key, (ImageSource2 src) -> {
            ImageRef ref = ImageRef.create(this,  key);
            return ref;
        });
    }

    public @NonNull ImageRef getImage(ImageSource2 key, @Nullable Filter<? super BufferedImage> listener) {
        ImageRef r = getImage(key);
        if(listener != null) {
            r.observe(listener);
        }

        return r;
    }

    public @Nullable ImageRef findImage(@Nullable ImageSource2 key, @Nullable Filter<? super BufferedImage> listener) {
        // Only looks up and never creates; the listener is attached only when an entry already
        // exists.
        ImageRef r = findImage(key);
        if(r != null && listener != null) {
            r.observe(listener);
        }
        return r;
    }

    @Nullable
    protected ImageRef findImage(@Nullable ImageSource2 src) {
        return images.getEntries().get(src);
    }

    public boolean hasImage(@Nullable ImageSource2 src) {
        return findImage(src) != null;
    }

    @NonNull
    public ImageFuture getTexture(@NonNull ImageRef ref) {
        return getTextureForSource(ref.getSource());
    }

    /** The texture of a region (x, y, width, height) of the image. */
    @NonNull
    public ImageFuture getTile(@NonNull ImageRef ref, @NonNull IntTuple4 region) {
        // Cropping gives a separate source key for each region, so each region gets its own
        // texture future.
        return getTextureForSource(ref.getSource().crop(region));
    }

    @NonNull
    public ImageFuture getTextureForSource(@NonNull ImageSource2 source) {
        return getTexture(ImageDescriptor.forSource(source));
    }

    @NonNull
    public ImageFuture getTexture(@NonNull ImageDescriptor descriptor) {
        return getTexture(descriptor, null);
    }

    @NonNull
    public ImageFuture loadTexture(@NonNull File file, @Nullable LoadOptions options) {
        return loadTexture(SourceKind.GENERIC, file.toPath(), options);
    }

    @NonNull
    public ImageFuture reloadTexture(@NonNull ImageRef old, @Nullable LoadOptions options) {
        return reloadTexture(old, CachePolicy.ANY, options);
    }

    @NonNull
    public ImageFuture reloadTexture(@NonNull ImageRef old, CachePolicy policy, @Nullable LoadOptions options) {
        return getTexture(ImageDescriptor.fromHandle(old.getSource().handle, policy, options));
    }

    @NonNull
    public ImageFuture loadTexture(@NonNull SourceKind kind, Path loc) {
        return loadTexture(kind, loc, null);
    }

    @NonNull
    public ImageFuture loadTexture(@NonNull SourceKind kind, Path loc, @Nullable LoadOptions opts) {
        return getTexture(ImageDescriptor.fromPath(kind, loc, opts));
    }

    @NonNull
    public ImageFuture getTexture(@NonNull ImageDescriptor descriptor, @Nullable final Filter<? super Texture> listener) {
        // One ImageFuture per descriptor; the listener is attached on every call, for new and
        // existing futures alike.
        ImageFuture ret = textureSources.getEntries().computeIfAbsent(descriptor, key -> ImageFuture.create(this, descriptor));
        if(listener != null) {
            ret.observe(listener);
        }

        return ret;
    }

    public <K> @Nullable ImageSourceBase findSource(@NonNull Handle<K> handle) {
        if(handle == null) {
            return null;
        }

        return sources.getEntries().get(handle);
    }

    public <K> @NonNull ImageSourceBase getSource(@NonNull Handle<K> key) {
        if(key == null) {
            return null;
        }

        // The base source is looked up or created and kept in the map even when an alternative
        // wins. Each alternative goes through getSource recursively, so it is cached too and its
        // own alternatives are followed. Example: with alternatives A and B, where A is not valid
        // and B is, B's source is returned.
        ImageSourceBase base = sources.getEntries().computeIfAbsent(key, this::createSource);
        if(!key.hasAlternatives()) {
            return base;
        }

        // prefer the first valid alternative, else the source for the key itself
        return key.alternatives()
                .map(this::getSource)
                .filter(Objects::nonNull)
                .filter( isok -> isok.isValid() )
                .findFirst()
                .orElse(base);
    }

    private <K> ImageSourceBase createSource(Handle<K> key) {
        SourceFactory<K> factory = key.kind;
        // The handle's kind acts as the factory and builds the source from the value the handle
        // wraps, with this cache as its owner.
        ImageSourceBase ba = factory.create(this, key.getSource());

        return ba;
    }

    public @NonNull ImageRef getImage(@NonNull String path) {
        // resource in the application package, with a fallback when it can't be loaded

        ImageRef ref = getImage(SourceKind.APP_PACKAGE, Paths.get(path));
        // When the named resource is not valid, the path made from ResourceLocator2's separator
        // string is loaded from the application package instead, and that ref is returned whether
        // or not it is valid.
        if (!ref.isValid()) {
            String s = ResourceLocator2.getPathSeparator();
            ref = getImage(SourceKind.APP_PACKAGE, Paths.get(s));
        }

        return ref;
    }

    @Deprecated
    protected @Nullable ImageRef copyImage(@Nullable final ImageRef that, @Nullable final ImageSource2 newId) {
        if(that == null || newId == null) {
            return null;
        }

        // Gets or creates the entry at newId and copies the current value of that into it; a null
        // argument gives null.
        ImageRef cpy = getImage(newId);
        cpy.setImage(that.getValue());

        return cpy;
    }

    public @Nullable boolean updateImage(@Nullable BufferedImage it, @Nullable ImageRef obj) {
        // A null ref gives false; otherwise the image, which may be null, is passed to
        // replaceImage and the result is true.
        if(obj == null) {
            return false;
        }
        else {
            obj.replaceImage(it);
            return true;
        }
    }

    @NonNull
    private final CacheEntry<ImageDescriptor, ImageFuture> textureSources;

    public Collection<ImageRef> getImages() {
        // A values view of the images map, not a snapshot.
        return images.getEntries().values();
    }
}
