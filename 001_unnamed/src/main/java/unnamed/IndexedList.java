/*
 * An ArrayList that also tracks a current position, which setIndex keeps within range. toString
 * puts the index and separator in front of the list's own text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IndexedList<T> extends ArrayList<T> {
    /**
     * Starts at -1, meaning no current element.
     */
    private int index = -1;
    private static final String separator;

    static {
        // decodes the obfuscated literal
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 54;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 2;
                    break;
                default:
                    mask = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (11 ^ mask));
            i++;
        } while (i < chars.length);
        separator = new String(chars).intern();
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        // Any negative index becomes -1. When stateCode() is zero it is stored at once. Otherwise
        // it reaches the upper check, and -1 is never at or above the size, so -1 is stored either
        // way.
        int code = StateSync.stateCode();
        if (index < 0) {
            index = -1;
            if (code == 0) {
                this.index = index;
                return;
            }
        }
        // Indexes past the end are clamped to the last element: 7 on a 5-element list becomes 4.
        // On an empty list any index of 0 or more becomes -1.
        if (index >= this.size()) {
            index = this.size() - 1;
        }

        this.index = index;
    }

    public IndexedList() {
    }

    public IndexedList(List<T> data, int currentIndex) {
        super(data);
        // Stored as given, with none of the clamping setIndex applies, so it can lie outside the
        // copied list.
        this.index = currentIndex;
    }

    @Override
    public String toString() {
        // A list [a, b] at index 1 prints as 1, then separator, then "[a, b]".
        return this.index + separator + super.toString();
    }
}
