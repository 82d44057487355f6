/*
 * Supplies an image from an AsyncCache instead of from a data location. The constructor requests
 * the key at once and keeps the returned ticket; load later blocks on that ticket and applies the
 * blend mode. Everything else is inherited from CachedImageSource, built with the default location
 * and the shared ImageSources cache.
 */
package app.core;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import annotations.NonNull;
import unnamed.AsyncCache;
import unnamed.CollectionUtil;
import unnamed.ResourceException;
import unnamed.Ticket;

class FutureImageSource extends CachedImageSource {
    @NonNull private BlendMode mode;
    @NonNull Ticket<BufferedImage> future;

    <TKey> FutureImageSource(AsyncCache<TKey, BufferedImage> cache, TKey metadata, BlendMode mode) {
        super(ImageSources.defaultLocation(), mode, ImageSources.cache);
        // The base class receives the mode as given, while this field falls back to BlendMode.ANY
        // so load can call apply without a null check.
        this.mode = CollectionUtil.orDefault(mode, BlendMode.ANY);
        // The request is made at construction, so fetching starts before load is ever called.
        this.future = cache.request(metadata);
    }
    @Override protected BufferedImage load() throws IOException {

        BufferedImage image;
        try {
            // get blocks until the ticket completes.
            image = future.get();
            image = mode.apply(image);
            return image;
        } catch (ResourceException e) {
            // A ResourceException yields a null image without logging or invalidation.
            return null;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up can still see it.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            // Failures inside the async computation are wrapped, with the prefix and the ticket's
            // text as the message.
            throw new IOException(prefix + future.toString(), e);
        }
    }
    private static final String prefix;

    // Decodes the obfuscated message prefix
    static {
        char[] chars = "".toCharArray();
        int seed = 45;
        int index = 0;
        boolean checkLength = chars.length > 1;

        while (true) {
            if (checkLength && chars.length <= index) {
                break;
            }
            int mask;

            switch(index % 7) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 122;
            }

            char element = chars[index];
            chars[index] = (char)(element ^ (seed ^ mask));
            index++;
            checkLength = true;
        }

        prefix = new String(chars).intern();
    }
}
