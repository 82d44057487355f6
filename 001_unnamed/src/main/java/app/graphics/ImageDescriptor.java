/*
 * Identifies a texture in the cache by an image source and the cache policy it is built with. A
 * null policy falls back to the source's own. The factories differ only in how the source is made.
 */
package app.graphics;

import java.nio.file.Path;
import java.util.Objects;


/**
 * The key of a texture in the texture cache: the image it is made from and the cache policy (quality) it is made
 * with.
 */
public final class ImageDescriptor implements CacheKey2 {

    private final ImageSource2 source;
    private final CachePolicy policy;

    private ImageDescriptor(ImageSource2 source, CachePolicy policy) {
        this.source = Objects.requireNonNull(source);
        // Because of this fallback, of(s, null) and forSource(s) yield equal descriptors.
        this.policy = policy == null ? source.policy : policy;
    }

    public static ImageDescriptor of(ImageSource2 source, CachePolicy policy) {
        return new ImageDescriptor(source, policy);
    }

    /** the texture of the image, with the image's own policy */
    public static ImageDescriptor forSource(ImageSource2 source) {
        return new ImageDescriptor(source, null);
    }

    public static ImageDescriptor fromHandle(Handle<?> handle, CachePolicy policy, Object options) {
        return forSource(ImageSource2.fromHandle(handle, policy, options));
    }

    public static ImageDescriptor fromPath(SourceKind kind, Path path, Object options) {
        // The source gets CachePolicy.ANY, and the descriptor then inherits ANY as its policy.
        return forSource(ImageSource2.fromPath(kind, path, CachePolicy.ANY, options));
    }

    public ImageSource2 getSource() {
        return source;
    }

    public CachePolicy getPolicy() {
        return policy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageDescriptor)) {
            return false;
        }
        ImageDescriptor other = (ImageDescriptor) o;
        // With policies compared by ==, one source under two policies gives two distinct textures.
        return source.equals(other.source) && policy == other.policy;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode keeps the hash defined if the fallback policy is null.
        return source.hashCode() * 31 + Objects.hashCode(policy);
    }

    @Override
    public String toString() {
        return source + " (" + policy + ")";
    }
}
