/*
 * An ImageCache whose lookup throws IllegalAccessError on every call, using a message built once
 * in the static initializer. Everything else is inherited, including the four registered
 * sub-caches and the expiry scheduler.
 */
package app.core;

import java.util.Map;
import java.util.concurrent.TimeUnit;

class DisabledImageCache extends ImageCache {
    private static final String message;

    static {
        // XOR-decodes the obfuscated message.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 82;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 48;
                    break;
                default:
                    mask = 84;
                    break;
            }
            // Each char is XORed with 92 and with one of seven constants chosen by index mod 7.
            chars[index] ^= 92 ^ mask;
            index++;
        } while (index < chars.length);
        message = new String(chars).intern();
    }

    DisabledImageCache(String name, long timeoutMs, TimeUnit unit) {
        super(name, timeoutMs, unit);
    }

    protected <D extends LayerRegistry, K extends D, R extends Config<?>> Map<K, R> lookup(Class<?> resourceType, Class<? extends D> requestClass, Class<R> resultClass) {
        // Throws on every call whatever the arguments, so no lookup result is ever returned.
        throw new IllegalAccessError(message);
    }
}
