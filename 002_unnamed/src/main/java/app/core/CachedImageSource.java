/*
 * Loads a BufferedImage for an AppDataLocation by fetching bytes through the DataSource that the
 * shared ImageCache holds under the location's key, then decoding them in the format named by the
 * fetched content type. Loading and sizing go through resolveDataSource, which attaches this
 * object to that source before fetching; onRelease detaches it again through findSource. Decoding
 * failures mark both this object and the data source invalid and are rethrown as IOException.
 * Width and height come from the loaded image when there is one, otherwise from a size header that
 * is read and stored in the size field.
 */
package app.core;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import org.apache.logging.log4j.Logger;

import annotations.NonNull;
import annotations.Nullable;
import unnamed.CollectionUtil;
import unnamed.ImageFormat;
import unnamed.ImageUtil;
import unnamed.Log;

class CachedImageSource extends Band implements ClCounter<StreamSource> {
    /**
     * size holds dimensions read from the data header while the image is not loaded; source is the
     * key this band is requested by.
     */
    private Dimension size; @NonNull final AppDataLocation source;
    @Override @NonNull public AppDataLocation getKey() { return source; }

    CachedImageSource(@NonNull AppDataLocation source, @Nullable BlendMode blendMode, @NonNull ImageCache imageCache) {
        // A null location is rejected here with messages[3] as the exception text, so getKey never
        // returns null.
        super(blendMode, imageCache); this.source = Objects.requireNonNull(source, messages[3]);
    }

    /**
     * The cached DataSource under the same key is marked first, then this object.
     */
    @Override public void setValid(boolean valid) { resolveDataSource().setValid(valid); super.setValid(valid); }

    /**
     * findSource may yield null when the cache holds no source for the key; getSource, marked
     * non-null, serves paths that need a source.
     */
    @Nullable protected DataSource resolveCachedSource() { return ((ImageCache)cache).findSource(sourceKey());  }
    @NonNull protected     DataSource resolveDataSource() { return ((ImageCache)cache).getSource(sourceKey());  }

    DockUi<?> sourceKey() { return source.key; }

    /**
     * An unknown format is logged, invalidated and answered with null rather than thrown, so load
     * fails quietly for unreadable content types.
     */
    @Override protected BufferedImage load() throws IOException { var flag = Config.isEnabled();
        var out = resolveDataSource().attach(this).fetch();
        var contentType = out.getContext();
        var format = ImageFormat.of(contentType);
        if (format == ImageFormat.UNKNOWN) {
            Log.logger.error(new StringBuilder(messages[10]).append(contentType.toString()).append(messages[0]).append(this).toString()); setValid(false);
            return null;
        }
        // try-with-resources closes the stream on every path, including the rethrown errors below.
        try (var instream = out.openStream()){
            var data = ImageUtil.read(instream, format, getBlendMode(), getKey().getOptions());
            // A null result from ImageUtil.read is logged but still returned, and validity is left
            // unchanged.
            if (data == null) {
                var sourceName = sourceKey().toString();
                Log.logger.error(new StringBuilder(messages[2]).append(sourceName).toString());
            }
            return data;
        } catch (OutOfMemoryError err) {
            Logger log2 = Log.logger;
            log2.error(new StringBuilder(messages[5]).append(this).toString());
            setValid(false);
            throw new IOException(messages[7],err);
        } catch (Exception e) {
            Logger log2 = Log.logger;
            log2.error(new StringBuilder(messages[4]).append(this).toString());
            Log.logger.error(Log.stackTrace(e));
            setValid(false);
            throw new IOException(messages[6], e);
        }
    }
    @Override public boolean isAvailable(boolean verbose) {
        // A cache hit only adds a debug line; the result always comes from the data source.
        if (verbose && cache.isCached(sourceKey())) {
            Log.logger.debug(messages[13]);
        }
        return resolveDataSource().isAvailable(verbose);
    }
    @Override public Bound getBound() { return resolveDataSource().getType(); }
    /**
     * Only FILE-bound sources have a path, cast from the locator's target; every other bound gives
     * null.
     */
    @Override public Path getFilePath() { if (getBound() == Bound.FILE) return CollectionUtil.cast(resolveDataSource().getKey().getTarget(), Path.class); else return null; }
    @Override public long getMemorySize(boolean active) {
        if (isLoaded()) {
            var bufferData = getValue().getRaster().getDataBuffer();
            // Bytes are elements times bits per element over 8; a 100×50 TYPE_INT_ARGB image holds
            // 5000 int elements of 32 bits, so 5000 × 32 / 8 = 20000. Widening to long first keeps
            // large buffers from overflowing int.
            return (long) bufferData.getSize() * DataBuffer.getDataTypeSize(bufferData.getDataType()) / 8;
        } else {
            return 0;
        }
    }
    @Override protected <G> boolean isEquivalent(Config<G> n) {
        // Equivalence depends on the source key alone; the blend mode is not compared.
        return n instanceof CachedImageSource && sourceKey().equals(((CachedImageSource)n).sourceKey());
    }
    @Override protected void onRelease() {
        // findSource makes release do nothing when the cache no longer holds a source for the key.
        var source = resolveCachedSource();
        if (source != null) {
            source.detach(this);
        }
    }
    @Override public String toString() {
        return String.format(messages[1], super.toString(), getKey().toString());
    }
    @Override public int getWidth() { var flag = Config.isEnabled();
        if (getValue() != null) {
            return getValue().getWidth();
        } else if (size != null) {
            return size.width;
        }
        try {
            var out = resolveDataSource().attach(this).fetch();
            if (out == null) return 0;
            var format = ImageFormat.of(resolveDataSource().metadata());
            size = ImageUtil.readSize(out.openData(), format);
            // When the flag is off, 0 is returned even though size was just stored, so the next
            // call returns size.width from the stored value.
            if (!flag) return 0;
            // A zero width falls through to the debug message and 0.
            if (size.width != 0) return size.width;
        } catch (NullPointerException | IOException e) {
            Log.logger.debug(new StringBuilder(messages[12]).append(toString()).toString());
            Log.logger.debug(Log.stackTrace(e));
        }
        Log.logger.debug(new StringBuilder(messages[9]).append(toString()).toString());
        return 0;
    }
    @Override public int getHeight() { var flag = Config.isSupported();
        if (getValue() != null) {
            return getValue().getHeight();
        } else if (size != null) {
            return size.height;
        }
        var data = resolveDataSource().attach(this).fetch();
        // The header stream is closed by try-with-resources once the size is read; a null fetch
        // result skips straight to 0.
        if (data != null) try {
            try (var in = data.openData()) {
                size = ImageUtil.readSize(in, ImageFormat.of(resolveDataSource().metadata()));
                // A zero height falls through to the message below and 0.
                if (size.height != 0) return size.height;
            }
        } catch (NullPointerException | IOException e) {
            Log.logger.debug(new StringBuilder(messages[11]).append(toString()).toString());
            Log.logger.debug(Log.stackTrace(e));
        }
        Log.logger.debug(messages[8]);
        return 0;
    }
    @Override public boolean isBusy(Config<? extends StreamSource> n) {
        // A null argument or a band that is not ready is never busy; otherwise busy means the
        // argument's key equals this source's key.
        if (!isReady() || n == null) return false;
        return n.getKey().equals(sourceKey());
    }
    /**
     * Fourteen entries filled by the static block; the indices used above pick log texts and the
     * toString format.
     */
    private static final String[] messages;

    // Decodes the obfuscated messages from two packed strings, each part prefixed by its length
    static {
        String[] strings = new String[14];
        int count = 0;

        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0016';
        int seed = 112;
        boolean lastPacked = false;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            boolean checkLength = chars.length > 1;
            while (true) {
                if (checkLength && chars.length <= index) {
                    break;
                }
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 69;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
                checkLength = true;
            }
            // The char after each part gives the next part's length; once the first packed string
            // is used up, the loop restarts on the second with its own seed and length, and stops
            // after that.
            strings[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastPacked) {
                messages = strings;
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0014';
            seed = 59;
            lastPacked = true;
            offset = -1;
        }
    }
}
