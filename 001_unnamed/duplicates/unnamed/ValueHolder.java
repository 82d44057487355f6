/*
 * Holds one value of type T behind the Bindable interface. It reports no property keys, and get
 * and set ignore the key they are given, so they read or replace the single stored value. name
 * returns a string built once by the static initializer.
 */
package unnamed;

import java.util.stream.Stream;

// Value holder bindable
// ========================================

public class ValueHolder<T> implements Bindable {

    protected T value;

    private static final String tag;

    static {
        // XOR-decodes the stored name; the first character is handled before the length check
        char[] chars = "".toCharArray();
        int[] keys = {20, 110, 25, 66, 39, 118, 29};
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (112 ^ keys[i % 7]));
            i++;
        } while (i < chars.length);
        tag = new String(chars).intern();
    }

    @Override
    public Stream<PropertyKey> keys() {
        // Yields no keys, so code that walks the keys finds nothing to read, even though get and
        // set accept any key.
        return Stream.empty();
    }

    @Override
    public String name() {
        return tag;
    }

    @Override
    public T get(PropertyKey key) {
        return this.value;
    }

    @Override
    public boolean set(PropertyKey key, Object value, boolean flag) {
        try {
            // Erasure means the cast to T is not checked at this point. set returns true without
            // looking at the flag argument.
            this.value = (T) value;
            return true;
        } catch (Exception e) {
            Log.Logs.error(Log.describe(e));
            return false;
        }
    }

}
