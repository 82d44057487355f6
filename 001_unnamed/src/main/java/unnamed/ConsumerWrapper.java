/*
 * Pairs a required Consumer with a LocalizedString fallback. accept passes each value straight to
 * the consumer. If the constructor gets a null fallback, it substitutes a PlainString built from
 * an entry in a table decoded when the class loads.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Objects;
import java.util.function.Consumer;

public class ConsumerWrapper<T> {
    @NonNull
    final Consumer<T> consumer;
    @NonNull
    final LocalizedString fallback;
    private static final String[] strings;

    ConsumerWrapper(@NonNull Consumer<T> consumer, @Nullable2 LocalizedString fallback) {
        // A null consumer fails here with a NullPointerException, so accept never needs to check
        // it.
        this.consumer = Objects.requireNonNull(consumer, strings[0]);
        // Callers of getFallback never receive null, because a missing fallback becomes a
        // PlainString taken from the decoded table.
        this.fallback = fallback == null ? new PlainString(strings[1]) : fallback;
    }

    public void accept(T value) {
        this.consumer.accept(value);
    }

    public LocalizedString getFallback() {
        return this.fallback;
    }

    static {
        String[] decoded = new String[2];
        int count = 0;
        // decodes the string table
        String data = "";
        int length = "".length();
        int chunk = 36;
        int pos = -1;
        // Each pass takes one segment of chunk characters, XORs each character with a key that
        // repeats every seven positions, and stores the result in the next table slot; the
        // character right after a segment gives the next segment's length.
        while (true) {
            ++pos;
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                char c2;
                switch (j % 7) {
                    case 0: {
                        c2 = '\b';
                        break;
                    }
                    case 1: {
                        c2 = 'v';
                        break;
                    }
                    case 2: {
                        c2 = 'Z';
                        break;
                    }
                    case 3: {
                        c2 = 'f';
                        break;
                    }
                    case 4: {
                        c2 = 'f';
                        break;
                    }
                    case 5: {
                        c2 = '1';
                        break;
                    }
                    default: {
                        c2 = 'o';
                    }
                }
                chars[j] = (char)(chars[j] ^ (61 ^ c2));
                ++j;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
