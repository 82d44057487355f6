package unnamed;

import java.util.stream.Stream;

// Empty bindable
// ========================================

public class EmptyStreamProvider implements Bindable {

    private static final String tag;

    static {
        // XOR-decodes the stored name; the first character is handled before the length check
        char[] chars = "".toCharArray();
        int[] keys = {55, 37, 80, 62, 24, 81, 37};
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (2 ^ keys[i % 7]));
            i++;
        } while (i < chars.length);
        tag = new String(chars).intern();
    }

    @Override
    public Stream<PropertyKey> keys() {
        return Stream.empty();
    }

    @Override
    public String name() {
        return tag;
    }

}
