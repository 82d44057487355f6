package app.graphics;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Objects;


/**
 * The key of an image in the image cache: where the image comes from (its origin), the cache policy it is held
 * under, the region cut out of the origin's image (null for the whole image) and the load attributes.
 */
public final class ImageSource2 implements CacheKey2 {

    /** where an image comes from: a file of some kind, a file in a zip archive, an image in memory, or a handle */
    public static final class Origin {
        private final SourceKind kind;
        private final Path path;
        private final ZipFileSource zip;
        /** the image held in memory, null for images read from elsewhere */
        public final BufferedImage data;
        private final Handle<?> handle;

        /**
         * The factories set exactly one origin: a path with a kind, a zip with an entry path,
         * in-memory data, or a handle.
         */
        private Origin(SourceKind kind, Path path, ZipFileSource zip, BufferedImage image, Handle<?> handle) {
            this.kind = kind;
            this.path = path;
            this.zip = zip;
            this.data = image;
            this.handle = handle;
        }

        public SourceKind getKind() {
            return kind;
        }

        public Path getPath() {
            return path;
        }

        public ZipFileSource getZip() {
            return zip;
        }

        public BufferedImage getImage() {
            return data;
        }

        public Handle<?> getHandle() {
            return handle;
        }

        /** whether the image is held in memory rather than read from a file */
        public boolean isInMemory() {
            return data != null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Origin)) {
                return false;
            }
            Origin other = (Origin) o;
            // The zip and the data compare by identity. Two separate images with the same pixels
            // are different origins and different cache keys.
            return kind == other.kind && Objects.equals(path, other.path) && zip == other.zip
                    && data == other.data && Objects.equals(handle, other.handle);
        }

        @Override
        public int hashCode() {
            // Identity hashes of the zip and the data keep the hash consistent with the identity
            // comparison in equals.
            return Objects.hash(kind, path, System.identityHashCode(zip), System.identityHashCode(data),
                    Objects.hashCode(handle));
        }

        @Override
        public String toString() {
            if (data != null) {
                return "memory:" + System.identityHashCode(data);
            }
            if (handle != null) {
                return "handle:" + handle;
            }
            // A zip entry prints as zip, then "!", then the entry path. A file prints as its kind,
            // then ":", then the path. A null kind prints as "null".
            return (zip != null ? zip + "!" : String.valueOf(kind) + ":") + path;
        }
    }

    public final Origin origin;
    public final CachePolicy policy;
    public final IntTuple4 region;
    public final Handle<?> handle;
    private final Object attributes;

    public ImageSource2(Origin origin, CachePolicy policy, IntTuple4 region, Object attributes) {
        this.origin = Objects.requireNonNull(origin);
        // A null policy becomes ANY, so a source never has a null policy.
        this.policy = policy == null ? CachePolicy.ANY : policy;
        this.region = region;
        // The handle is taken from the origin, so it is non-null only for sources built by
        // fromHandle.
        this.handle = origin.handle;
        this.attributes = attributes;
    }

    public static ImageSource2 of(SourceKind kind, Path path) {
        return fromPath(kind, path, CachePolicy.ANY, null);
    }

    /** an image file inside a zip archive */
    public static ImageSource2 of(ZipFileSource zip, Path entry) {
        // Zip entries always get the GENERIC kind. The zip itself is not checked for null.
        return new ImageSource2(new Origin(SourceKind.GENERIC, entry, zip, null, null), CachePolicy.ANY, null, null);
    }

    /** an image held in memory */
    public static ImageSource2 of(BufferedImage image) {
        // An in-memory image has no kind and no path. Its identity is its key.
        return new ImageSource2(new Origin(null, null, null, Objects.requireNonNull(image), null), CachePolicy.ANY,
                null, null);
    }

    public static ImageSource2 fromPath(SourceKind kind, Path path, CachePolicy policy, Object options) {
        return new ImageSource2(new Origin(kind, Objects.requireNonNull(path), null, null, null), policy, null,
                options);
    }

    public static ImageSource2 fromHandle(Handle<?> handle, CachePolicy policy, Object options) {
        return new ImageSource2(new Origin(null, null, null, null, Objects.requireNonNull(handle)), policy, null,
                options);
    }

    /** the same source cut to a region of its image */
    public ImageSource2 crop(IntTuple4 newRegion) {
        return new ImageSource2(origin, policy, newRegion, attributes);
    }

    /** the whole image this region is cut from; this source itself when it has no region */
    public ImageSource2 parent() {
        // This returns the same instance when there is no region, so callers may compare the
        // result with == to tell a crop from a whole image.
        return region == null ? this : new ImageSource2(origin, policy, null, attributes);
    }

    public Object attributes() {
        return attributes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageSource2)) {
            return false;
        }
        ImageSource2 other = (ImageSource2) o;
        // Attributes take part in equality, so the same image read with other attributes is a
        // separate key. LoadOptions compare by identity.
        return origin.equals(other.origin) && policy == other.policy && Objects.equals(region, other.region)
                && Objects.equals(attributes, other.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(origin, policy, region, attributes);
    }

    @Override
    public String toString() {
        return region == null ? origin.toString() : origin + "[" + region + "]";
    }
}
