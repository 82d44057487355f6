/*
 * Property key wrapping a required string that serves as both its name and its display text,
 * always typed as STRING. toString puts a class-wide constant, built when the class loads, in
 * front of that text.
 */
package unnamed;

import annotations.NonNull;

import java.util.Objects;

public class StringOption implements PropertyKey {

    String value;
    
    public StringOption(@NonNull String value) {
        // requireNonNull rejects a null argument with a NullPointerException at construction.
        this.value = Objects.requireNonNull(value);
    }
    
    /**
     * Delegates to name(), so a subclass that overrides name changes the text as well.
     */
    public String getText() {
        return name();
    }

    @Override
    public String toString() {
        // With value "width", the result is the prefix followed directly by "width".
        return prefix + getText();
    }
    
    @Override
    public PropertyType getType() {
        return PropertyType.STRING;
    }
    
    @Override
    public String name() {
        return value;
    }
    
    /**
     * Assigned once, by the static block below.
     */
    private static final String prefix;

    // Decodes the string constant.
    static {
        // Each character is XORed with key ^ mask, where mask is picked from seven constants by
        // index % 7. Because key is nonzero the inner loop handles one character per pass, and
        // once index reaches the array length the interned result is stored in prefix.
        char[] chars = "".toCharArray();
        int index = 0;
        int key = 106;
        boolean checkLimit = chars.length > 1;
        while (true) {
            if (!checkLimit) {
                int target = index;
                while (true) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 100;
                            break;
                        case 1:
                            mask = 16;
                            break;
                        case 2:
                            mask = 87;
                            break;
                        case 3:
                            mask = 3;
                            break;
                        case 4:
                            mask = 73;
                            break;
                        case 5:
                            mask = 88;
                            break;
                        default:
                            mask = 29;
                            break;
                    }
                    chars[target] = (char) (chars[target] ^ (key ^ mask));
                    index++;
                    if (key != 0) {
                        break;
                    }
                    target = key;
                }
                checkLimit = true;
                continue;
            }
            if (chars.length <= index) {
                prefix = new String(chars).intern();
                break;
            }
            checkLimit = false;
        }
    }
}
