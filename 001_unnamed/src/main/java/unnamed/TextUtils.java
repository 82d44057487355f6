package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public class TextUtils {

    public static final String empty = "";

    private static final String[] strings;

    // The string table is stored encoded; each source holds length-prefixed segments.
    static {
        String[] decoded = new String[12];
        int count = 0;
        count = decodeSegments("", 8, 60, decoded, count);
        decodeSegments("", 2, 97, decoded, count);
        strings = decoded;
    }

    protected TextUtils() {}

    private static int decodeSegments(String source, int firstLength, int key, String[] target, int count) {
        int pos = -1;
        int len = firstLength;
        while (true) {
            pos++;
            target[count++] = decode(source.substring(pos, pos + len), key);
            pos += len;
            if (pos >= source.length()) {
                return count;
            }
            len = source.charAt(pos);
        }
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 69;
                    break;
                case 4:
                    mask = 41;
                    break;
                case 5:
                    mask = 50;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    /**
     * Splits a string into two based on the first instance of the specified text.
     * If the text was not found, then index 0 has the text and index 1 has an empty string.
     *
     * @param str     Compound string.
     * @param text    Text to split the string by.
     * @param isTrash true if the split text is to be discarded from the second part.
     * @return an array of 2 strings
     */
    public static String[] splitAt(String str, String text, boolean isTrash) {
        String[] result = {"", ""};
        if (CollectionUtil.isEmpty(str)) return result;
        result[0] = str;
        if (CollectionUtil.isEmpty(text)) return result;
        int i = str.indexOf(text, 0);

        if (i != -1) {
            result[0] = str.substring(0, i);
            result[1] = str.substring(i);
            if (isTrash) {
                if ((i + text.length()) < str.length())
                    result[1] = str.substring(i + text.length());
                else
                    result[1] = "";
            }
        }
        return result;
    }

    /**
     * Splits a string into two based on the first instance of the specified text, ignoring case.
     * If the text was not found, then index 0 has the text and index 1 has an empty string.
     *
     * @param str     Compound string.
     * @param text    Text to split the string by.
     * @param isTrash true if the split text is to be discarded from the second part.
     * @return an array of 2 strings
     */
    public static String[] splitAtIgnoreCase(String str, String text, boolean isTrash) {
        String[] result = {"", ""};
        if (CollectionUtil.isEmpty(str)) return result;
        String sl = str.toLowerCase();
        result[0] = str;
        if (CollectionUtil.isEmpty(text)) return result;
        int i = sl.indexOf(text.toLowerCase(), 0);

        if (i != -1) {
            result[0] = str.substring(0, i);
            result[1] = str.substring(i);
            if (isTrash) {
                if ((i + text.length()) < str.length())
                    result[1] = str.substring(i + text.length());
                else
                    result[1] = "";
            }
        }
        return result;
    }

    /**
     * Trims the specified string; a string containing spaces is escaped and wrapped
     * unless it is already wrapped.
     *
     * @param str string to normalize.
     * @return String
     */
    public static String normalize(String str) {
        if (CollectionUtil.isEmpty(str)) return strings[1];
        str = str.trim();
        if (!str.contains(" ")) return str;
        if (str.startsWith(empty) && str.endsWith(empty)) return str;
        if (str.contains("")) str = str.replace(strings[10], "").replace("", strings[3]);
        if (!str.startsWith(empty) || !str.endsWith(empty))
            str = new StringBuilder("").append(str).append("").toString();
        return str;
    }

    public static String wrapWithMarkup(String text, boolean isNested) {
        final String jHtml = Settings.separator;

        StringBuilder rth = new StringBuilder();
        rth.append(strings[5]);
        rth.append(jHtml + strings[9]);
        if (isNested)
            rth.append(jHtml + strings[0]);
        rth.append(text);
        if (isNested)
            rth.append(strings[7]);
        rth.append(jHtml + strings[4]);
        rth.append(jHtml + strings[6]);
        return rth.toString();
    }

    /**
     * Makes a String unique within a set of other strings.
     */
    @annotations.Generated
    public static String uniqueName(@Nullable2 String base, Set<String> others) {
        String r = CollectionUtil.isEmpty(base) ? "" : base;
        AtomicInteger number = new AtomicInteger(1);
        String nameRoot = splitTrailingNumber(r, number);
        int i = number.get();

        while (others.contains(r)) {
            r = String.format(strings[8], nameRoot, i);
            i++;
        }

        return r;
    }

    /**
     * Splits a string into two parts. If a trailing number could be extracted
     * from {@code name}, it is returned as an int through an out parameter.
     */
    @annotations.Generated
    @Nullable2
    public static String splitTrailingNumber(@NonNull String name, @Nullable2 AtomicInteger outNumber) {
        if (name == null) return null;
        int pos;
        for (pos = name.length(); pos > 0; --pos) {
            if (!Character.isDigit(name.charAt(pos - 1))) break;
        }

        String number = name.substring(pos);
        if (pos == name.length()) {
            return name;
        } else {
            if (outNumber != null) outNumber.set(new Integer(number));
            return name.substring(0, pos);
        }
    }

    public static String stripLeading(String str, char c) {
        return StringUtils.stripStart(str, String.valueOf(c));
    }

    /**
     * Creates a list containing the trimmed versions of all the strings in the specified list.
     */
    public static List<String> trimAll(List<String> list) {
        List<String> result = new ArrayList<String>(list.size());
        for (int i = 0; i < list.size(); i++) {
            result.add(list.get(i).trim());
        }
        return result;
    }

    public static String lastPart(@NonNull String str, @NonNull final char c) {
        final String[] parts = splitBy(str, c);
        if (parts.length == 0) {
            return str;
        } else {
            return parts[parts.length - 1];
        }
    }

    public static String substringBefore(@NonNull String str, @NonNull final String t) {
        if (str.contains(t)) {
            final String s = str.split(t)[0].trim();
            return s;
        }
        return str;
    }

    public static String[] splitBy(String str, char c) {
        return splitOn(str, c, 0);
    }

    public static String[] splitOn(String str, char c, int splitCount) {
        List<String> result = new ArrayList<String>();
        int sliceIndex = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                result.add(str.substring(sliceIndex, i));
                sliceIndex = i + 1;
                if (splitCount > 0 && (splitCount - 1) == result.size())
                    break;
            }
        }

        result.add(str.substring(sliceIndex));
        int last = result.size() - 1;
        if (splitCount >= 0 && !result.isEmpty() && result.get(last).isEmpty()) {
            result.remove(last);
        }
        return result.toArray(new String[0]);
    }

    /**
     * Shortens a string longer than {@code maxWidth} by keeping its start and end
     * around a marker in the middle. A null string gives a fixed placeholder text.
     *
     * @param str      the String to check, may be null
     * @param maxWidth max col width
     * @return the abbreviated String
     */
    public static String abbreviateMiddle(String str, int maxWidth) {
        if (str == null) {
            return strings[11];
        }

        int len = str.length();
        if (maxWidth >= len) {
            return str;
        }

        int mid = maxWidth / 2;
        int start = Math.max(0, mid - 2);
        return str.substring(0, start) + strings[2] + str.substring(len - start, len);
    }

    /**
     * Get the number of bytes required to encode a char sequence using UTF-8
     * strictly. This assumes that the input sequence is well formed and does not
     * contain any unpaired surrogates
     *
     * @return the number of bytes required to encode the given sequence of
     * <code>chars</code> using UTF-8
     */
    public static int utf8Length(CharSequence sequence) {
        int count = 0;
        for (int i = 0, len = sequence.length(); i < len; i++) {
            char ch = sequence.charAt(i);
            if (ch <= 0x7F) {
                count++;
            } else if (ch <= 0x7FF) {
                count += 2;
            } else if (Character.isHighSurrogate(ch)) {
                count += 4;
                i++;
            } else {
                count += 3;
            }
        }
        return count;
    }

    public static String indent(int amount) {
        return spaces(amount, 2);
    }

    public static String spaces(int amount, int spaceCount) {
        return amount == 0 ? empty : " ".repeat(amount * spaceCount);
    }

    public static String newlineIndent(int amount) {
        return amount == 0 ? empty : "\n" + spaces(amount, 2);
    }

    public static boolean writeToFile(@NonNull String text, @NonNull File xmlFile) {
        try {
            try (PrintStream out = new PrintStream(new FileOutputStream(xmlFile))) {
                out.print(text);
                return true;
            }
        } catch (FileNotFoundException e) {
            Log.Logs.error(Log.describe(e));
        }

        return false;
    }
}
