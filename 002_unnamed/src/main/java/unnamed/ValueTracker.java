/*
 * Records two positive float values through BiConsumer.accept and formats them as percentages.
 * Each value changes only when its argument is above zero, so zero or negative arguments keep the
 * previous value; both values start at zero. label and hint are plain text properties kept
 * alongside the values.
 */
package unnamed;

import java.util.function.BiConsumer;

public class ValueTracker implements BiConsumer<Float, Float> {
    
    private float firstValue = 0.0f;
    public float getFirstValue() {
        return firstValue;
    }
    private float secondValue = 0.0f;
    public float getSecondValue() {
        return secondValue;
    }
    private String label = "";
    private String hint = "";
    private static final String displayFormat;
    static {
        // decodes the stored format pattern
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 93;
                    break;
                case 4:
                    key = 127;
                    break;
                case 5:
                    key = 9;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (71 ^ key));
            index++;
        } while (index < chars.length);
        displayFormat = new String(chars).intern();
    }

    @Override
    public void accept(Float primary, Float secondary) {
        if (primary > 0.0f)
            this.firstValue = primary;
        if (secondary > 0.0f)
            this.secondValue = secondary;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public String formatValues() {
        // Each value is scaled by 100 before formatting, so 0.25 becomes 25.0. The two results go
        // to the stored pattern as float arguments.
        return String.format(displayFormat, firstValue * 100.0f, secondValue * 100.0f);
    }

    public boolean hasValue(){
        // False until accept has stored a positive value. After that it stays true, because accept
        // never lowers a value to zero.
        return this.firstValue > 0 || this.secondValue > 0;
    }

}
