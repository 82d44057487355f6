package unnamed;

import java.awt.Color;

public class ColorFormats {
    public static String prefix;
    public static String suffix;
    public static String openTag;
    public static String closeTag;

    /**
     * Formats {@code string}, wrapped in the open and close tags, with {@code format} and puts the prefix before it.
     *
     * @param format String to format.
     * @param string Text to wrap and format.
     * @return Formatted string.
     */
    public static String formatWrapped(String format, String string) {
        return prefix + String.format(format, openTag + string + closeTag);
    }

    /**
     * Wraps string between prefix and suffix after replacing matches.
     *
     * @param string String to wrap.
     * @return Wrapped string.
     */
    public static String wrap(String string) {
        return prefix + string.replaceAll(lookupKeys[8], lookupKeys[9]) + suffix;
    }

    /**
     * Puts the prefix before the string after replacing matches.
     *
     * @param string String to normalize.
     * @return Normalized string.
     */
    public static String normalize(String string) {
        return prefix + string.replaceAll(lookupKeys[0], lookupKeys[7]);
    }

    /**
     * Formats the RGB value of the color without alpha.
     *
     * @param color AWT Color to format.
     * @return Formatted string.
     */
    public static String toHex(Color color) {
        int sz = 0x00FFFFFF;
        int dp = color.getRGB() & sz;
        return String.format(lookupKeys[5], dp);
    }

    /**
     * Formats the RGB value of the color including alpha.
     *
     * @param color AWT Color to format.
     * @return Formatted string.
     */
    public static String toArgbString(Color color) {
        int sz = color.getRGB();
        return String.format(lookupKeys[1], sz);
    }

    private static final String[] lookupKeys;

    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int chunkLength = 2;
        int key = 24;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
            } else if (lastPart) {
                break;
            } else {
                // the second block uses its own key
                lastPart = true;
                data = "";
                chunkLength = 2;
                key = 73;
                pos = -1;
            }
        }
        lookupKeys = decoded;
        prefix = lookupKeys[4];
        suffix = lookupKeys[3];
        openTag = lookupKeys[2];
        closeTag = lookupKeys[6];
    }
}
