/*
 * Base for layout specifications, with a label text and an enabled flag set through chainable
 * setters, a layout factory that subclasses override, and a class-wide default prefix. Class
 * loading runs the two static blocks in text order: the first gives the prefix a non-null starting
 * value, and the second builds the static format suffix that formatText appends to the label text.
 */
package unnamed;

import java.awt.LayoutManager;

public abstract class LayoutSpecBase {
    private static final boolean debug = false;

    private static String defaultPrefix;

    static {
        // The prefix has no value yet when this block runs, so the check passes and the prefix
        // starts as an empty string rather than null.
        if (getDefaultPrefix() == null) {
            setDefaultPrefix("");

        }
    }

    protected String text = "";
    protected boolean enabled = false;

    LayoutSpecBase() {

    }

    /**
     * Returns null here; subclasses such as MigLayoutSpec override it, and toLayout picks up the
     * override.
     */
    public LayoutManager createLayout() {
        return null;
    }

    /** @return a new layout manager built from the specification, see {@link #createLayout()} */
    public LayoutManager toLayout() {
        return createLayout();
    }

    public String formatText(int index) {
        // The label text becomes part of the format pattern, so a percent sign in it is
        // interpreted; with text "Item %d", formatText(2) begins with "Item 2".
        return String.format(text + format, index);
    }

    public String getText() {
        return text;
    }

    public LayoutSpecBase setText(String sText) {
        text = sText;
        return this;
    }

    public LayoutSpecBase setEnabled(boolean sEnabled) {
        enabled = sEnabled;
        return this;
    }


    public abstract boolean isValid();

    protected abstract String describe();

    public static void setDefaultPrefix(String sDefaultPrefix) {
        defaultPrefix = sDefaultPrefix;
    }

    public static String getDefaultPrefix() {
        return defaultPrefix;
    }

    /** The name of the default locale the layouts are written for (such as en_US). */
    public static String getDefaueLocale() {
        return java.util.Locale.getDefault().toString();
    }

    /**
     * Assigned once, by the static block below, and read by formatText.
     */
    private static final String format;

    // Decodes the format suffix.
    static {
        // Each character is XORed with key ^ mask, where mask is picked from seven constants by
        // index % 7. Because key is nonzero the inner loop handles one character per pass, and
        // once index reaches the array length the interned result is stored.
        char[] chars = "".toCharArray();
        int index = 0;
        int key = 78;
        boolean checkLimit = chars.length > 1;
        while (true) {
            if (!checkLimit) {
                int target = index;
                while (true) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 96;
                            break;
                        case 1:
                            mask = 90;
                            break;
                        case 2:
                            mask = 118;
                            break;
                        case 3:
                            mask = 41;
                            break;
                        case 4:
                            mask = 63;
                            break;
                        case 5:
                            mask = 36;
                            break;
                        default:
                            mask = 111;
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
                format = new String(chars).intern();
                break;
            }
            checkLimit = false;
        }
    }


}
