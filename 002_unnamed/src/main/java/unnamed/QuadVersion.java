/*
 * Holds four integer version parts and converts them to and from text using a format string and a
 * regular expression kept in labels. parse matches the whole input against the pattern and reads
 * named groups into the four parts, with a missing group counting as 0. When the text does not
 * match, it returns all parts as -1. isValid and isAfter let callers reject failed parses and
 * compare versions part by part.
 */
package unnamed;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Four-part version number: major, minor, patch and build.
 */
public class QuadVersion {

    public final int major;
    public final int minor;
    public final int patch;
    public final int build;
    /**
     * Filled once in the static block. parse and toString read fixed slots of it, so its order
     * must match those indexes.
     */
    private static final String[] labels;

    static {
        String[] strings = new String[6];
        // The second unpack continues writing from where the first stopped, using the count the
        // first returned.
        int count = unpack("", 22, strings, 0);
        unpack("", 113, strings, count);
        labels = strings;
    }

    // Splits a packed string of length-prefixed segments and decodes each segment into out.
    private static int unpack(String packed, int key, String[] out, int count) {
        // The first segment is five characters long. Each later segment is preceded by one
        // character whose char value gives its length, and pos skips that character by starting at
        // -1 and stepping once before each read.
        int length = packed.length();
        int segmentLength = 5;
        int pos = -1;
        do {
            pos++;
            out[count++] = decode(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
            if (pos < length) {
                segmentLength = packed.charAt(pos);
            }
        } while (pos < length);
        return count;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 84;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public QuadVersion(int major, int minor) { this(major, minor, 0, 0); }

    public QuadVersion(int major, int minor, int patch) {
        this(major, minor, patch, 0);
    }

    public QuadVersion(int major, int minor, int patch, int build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
    }

    @Override
    public String toString() {
        // labels[5] receives the four parts in major, minor, patch, build order.
        return String.format(labels[5], major, minor, patch, build);
    }

    /**
     * Parse a String to a QuadVersion object.
     * @return new QuadVersion(-1, -1, -1, -1) on failure.
     */

    public static QuadVersion parse(String enrepr) {
        Matcher m = Pattern.compile(labels[1]).matcher(enrepr);
        if(m.matches()) {
            try {
                // An optional group that did not take part in the match gives null from group(),
                // which maps to 0 here.
                Function<String, Integer> parseNum = n -> n == null ? 0 : Integer.parseInt(n);
                // Group names come from labels[0], [3], [2] and [4], for major, minor, patch and
                // build respectively.
                return new QuadVersion(parseNum.apply(m.group(labels[0])), parseNum.apply(m.group(labels[3])), parseNum.apply(m.group(labels[2])), parseNum.apply(m.group(labels[4])));
            } catch(IllegalStateException e) {
                LogUtil.logger.error(LogUtil.describe(e));
            }
        }
        return new QuadVersion(-1, -1, -1, -1);
    }

    public boolean isInvalid() {
        if(major < 0) { return true; }
        if(minor < 0) { return true; }
        if(patch < 0) { return true; }
        if(build < 0) { return true; }
        return false;
    }

    public boolean isValid() { return !isInvalid(); }

    /**
     * Compares strictly from major down to build: (1,2,0,0) against (1,1,9,9) is after, equal
     * versions are not, and a null on either side gives false.
     */
    public static boolean isAfter(QuadVersion left, QuadVersion right) {
        if(left == null || right == null) { return false; }
        if(left.major > right.major) { return true; }
        else if(left.major == right.major) {
            if(left.minor > right.minor) { return true; }
            else if(left.minor == right.minor) {
                if(left.patch > right.patch) { return true; }
                else if(left.patch == right.patch) { return left.build > right.build; }
            }
        }
        return false;
    }
}
