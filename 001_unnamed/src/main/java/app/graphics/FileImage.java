/*
 * Reads a cached image lazily from where its source's origin points. The origin may be the value
 * of a handle, an entry of a zip archive, or a plain file. readImage turns each case into a
 * BufferedImage and raises an IOException when nothing readable is found. The size getters go
 * through the loaded data, while getDataSize reports only what is already in memory. Two FileImage
 * entries match when their sources are equal.
 */
package app.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;


/**
 * An image of the cache read on demand from where its key says: a file, an entry of a zip archive, or the value of
 * a handle.
 */
class FileImage extends ImageRef {

    private final ImageSource2 source;

    FileImage(ImageSource2 source, CachePolicy policy, ImageCache cache) {
        super(policy, cache);
        this.source = Objects.requireNonNull(source);
    }

    @Override
    public ImageSource2 getSource() {
        return source;
    }

    @Override
    public Path getPath() {
        // For a zip origin the path names an entry inside the archive (see readImage), not a file
        // on disk, so no file path is given.
        return source.origin.getZip() == null ? source.origin.getPath() : null;
    }

    @Override
    public int getWidth2() {
        // A missing image counts as 0 by 0 rather than failing.
        BufferedImage image = getData();
        return image == null ? 0 : image.getWidth();
    }

    @Override
    public int getHeight2() {
        BufferedImage image = getData();
        return image == null ? 0 : image.getHeight();
    }

    @Override
    public Meta getStorage() {
        return source.origin.getZip() != null ? Meta.ZIP_STREAM : Meta.FILE;
    }

    @Override
    public long getDataSize(boolean asReference) {
        // isLoaded is checked first, so an image not yet in memory counts as 0 bytes.
        BufferedImage image = isLoaded() ? getData() : null;
        // This is the number of buffer elements: a 100x50 image packed one int per pixel gives
        // 5000.
        return image != null ? image.getRaster().getDataBuffer().getSize() : 0;
    }

    @Override
    protected BufferedImage readImage() throws IOException {
        ImageSource2.Origin origin = source.origin;
        // A handle wins over a zip, and a zip wins over a plain path, so only one branch ever runs
        // for an origin.
        if (origin.getHandle() != null) {
            // the image of a handle is read from the source the cache keeps for the handle
            Source data = ((ImageCache) getCache()).getSource(origin.getHandle()).fetch();
            if (data == null) {
                throw new IOException("the handle " + origin.getHandle() + " gives no data");
            }
            try (InputStream in = data.open()) {
                return requireImage(ImageIO.read(in));
            }
        }
        if (origin.getZip() != null) {
            try (ZipFile zip = origin.getZip().openZip()) {
                // Zip entry names use forward slashes, so a path written as a\b.png is looked up
                // as a/b.png.
                ZipEntry entry = zip.getEntry(origin.getPath().toString().replace('\\', '/'));
                if (entry == null) {
                    throw new IOException("no entry " + origin.getPath() + " in " + origin.getZip());
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    return requireImage(ImageIO.read(in));
                }
            }
        }
        // ImageIO.read gives null when no reader accepts the data, and requireImage turns that
        // into an IOException.
        return requireImage(ImageIO.read(origin.getPath().toFile()));
    }

    private BufferedImage requireImage(BufferedImage image) throws IOException {
        if (image == null) {
            throw new IOException("no readable image in " + source);
        }
        return image;
    }

    @Override
    protected <G> boolean matches(CacheEvent<G> other) {
        // Equality rests on the source alone, so the policy and cache passed to the constructor
        // play no part.
        return other instanceof FileImage && ((FileImage) other).source.equals(source);
    }

    @Override
    public String toString() {
        return "FileImage[" + source + "]";
    }
}
