/*
 * Package-private ImageCache variant built with a caller-chosen name and retention time. Its
 * unsupported hook always throws IllegalAccessError, carrying a message text that is unpacked once
 * in the static initializer.
 */
package app.graphics;

import java.util.Map;
import java.util.concurrent.TimeUnit;

class RestrictedImageCache extends ImageCache {

    RestrictedImageCache(String name, long duration, TimeUnit unit) {
        super(name, duration, unit);
    }

    protected <D extends CacheKey2, K extends D, R extends Loader2<?>> Map<K, R>
    unsupported(Class<?> owner, Class<? extends D> keyType, Class<R> valueType) {
        // Throws for every argument; the generic signature only lets a call stand where a typed
        // map is expected.
        throw new IllegalAccessError(message);
    }

    private static final String message;

    static {
        // unpack the message text
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            byte b;

            switch (i % 7) {
                case 0: {
                    b = 0x58;
                    break;
                }
                case 1: {
                    b = 0x5e;
                    break;
                }
                case 2: {
                    b = 0x1;
                    break;
                }
                case 3: {
                    b = 0x69;
                    break;
                }
                case 4: {
                    b = 0x34;
                    break;
                }
                case 5: {
                    b = 0x50;
                    break;
                }
                default: {
                    b = 0x58;
                    break;
                }
            }

            // Each character is XORed with 87 combined with a byte picked by position modulo 7, so
            // the pattern repeats every seven characters.
            chars[i] = (char) (chars[i] ^ (87 ^ b));
            i++;
        } while (i < chars.length);

        message = new String(chars).intern();
    }
}
