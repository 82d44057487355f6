/*
 * Printable record wrapping one string. The canonical constructor rejects null with a
 * NullPointerException whose message is built once in the static block.
 */
package unnamed;

import annotations.NonNull;

import java.util.Objects;

public record TextValue(String text) implements Printable {
    private static final String nullMessage;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // a string of at most one char is decoded before the length check
        boolean decodeNext = length <= 1;

        while (true) {
            if (decodeNext) {
                int key;
                // Each char is XORed with 102 ^ key, with key chosen by index % 7, and the result
                // is interned as the null message.
                switch (index % 7) {
                    case 0 -> key = 41;
                    case 1 -> key = 44;
                    case 2 -> key = 55;
                    case 3 -> key = 43;
                    case 4 -> key = 27;
                    case 5 -> key = 5;
                    default -> key = 100;
                }

                chars[index] = (char) (chars[index] ^ (102 ^ key));
                ++index;
                decodeNext = false;
                continue;
            }

            if (length <= index) {
                break;
            }

            decodeNext = true;
        }

        nullMessage = new String(chars).intern();
    }

    public TextValue(@NonNull String text) {
        // Objects.requireNonNull throws with nullMessage on null and otherwise returns text
        // unchanged for storing.
        this.text = Objects.requireNonNull(text, nullMessage);
    }
}
