package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * How names are written as file names. {@link #percentFormat} percent-encodes the characters a file name can't hold
 * (each byte of their UTF-8 form as %XX), so that any name given by a user can name a file.
 */
public final class PathConstants {

    /** Writes names as file names, see {@link PercentFormat#format(String, boolean)}. */
    public static final PercentFormat percentFormat = new PercentFormat();

    private PathConstants() {
    }

    /** Percent-encodes the characters of a name that are not allowed in file names. */
    public static final class PercentFormat {

        /** Characters that no file system takes in a file name, and the escape character itself. */
        private static final String RESERVED = "<>:\"/\\|?*%";

        /**
         * The name as a file name: reserved characters and control characters are encoded, as are, when
         * {@code strict}, spaces and characters outside ASCII. A trailing dot or space is encoded as well, since
         * some file systems drop it.
         */
        public String format(String name, boolean strict) {
            // A null name gives an empty string, not an exception.
            if (name == null) {
                return "";
            }
            StringBuilder out = new StringBuilder(name.length());
            // Steps by code point, so a surrogate pair is encoded as one character's UTF-8 bytes,
            // not as two lone surrogates.
            for (int i = 0; i < name.length(); ) {
                int c = name.codePointAt(i);
                int next = i + Character.charCount(c);
                boolean last = next >= name.length();
                boolean encode = c < 0x20 || c == 0x7f || RESERVED.indexOf(c) >= 0
                        || (strict && (c == ' ' || c > 0x7e))
                        || (last && (c == '.' || c == ' '));
                if (encode) {
                    // Each UTF-8 byte becomes %XX in uppercase hex; e.g. é in strict mode gives
                    // %C3%A9.
                    for (byte b : new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8)) {
                        // The masks drop the sign extension of negative bytes: byte 0xC3 gives C
                        // and 3.
                        out.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                                .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
                    }
                } else {
                    out.appendCodePoint(c);
                }
                i = next;
            }
            return out.toString();
        }
    }
}
