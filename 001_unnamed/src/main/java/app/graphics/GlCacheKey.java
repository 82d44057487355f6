package app.graphics;

import java.nio.file.Path;

import unnamed.FileExtension;
import unnamed.LongRange;

/**
 * The kind of the image sources read from a byte range of a file in a given format: the key part of a
 * {@link FileResource}'s handle, besides the file's path. Two handles of equal kinds and paths name the same source.
 *
 * @param location where the image is kept
 * @param range    the bytes of the file that hold the image
 * @param format   the format of those bytes
 */
record GlCacheKey(ImageLocation location, LongRange range, FileExtension format) implements SourceFactory<Path> {

    @Override
    public ImageSourceBase create(ImageCache cache, Path source) {
        // Each call builds a new resource for the path that reads only range in the given format.
        return new FileResource(cache, source.toFile(), range, format);
    }
}
