package app.convert;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads values out of text with regular expressions: the given group of the first match.
 * Text without a match, or a group that does not parse, is an IOException, as for a malformed file.
 */
public class PatternSearch {

    public static String findString(final Pattern pattern, final CharSequence text, final int group)
            throws IOException {
        final Matcher m = pattern.matcher(text);
        // A group that took no part in the match is null and is treated as no match, so callers
        // never get null.
        if (!m.find() || m.group(group) == null) {
            throw new IOException("no match for " + pattern.pattern());
        }
        return m.group(group);
    }

    public static int findInt(final Pattern pattern, final CharSequence text, final int group) throws IOException {
        // Trimming lets a group that captured surrounding spaces still parse: " 42 " reads as 42.
        final String s = findString(pattern, text, group).trim();
        try {
            return Integer.parseInt(s);
        } catch (final NumberFormatException e) {
            // Text that won't parse, including out-of-range values such as "3000000000", becomes
            // an IOException that keeps the cause.
            throw new IOException(e);
        }
    }

    public static long findLong(final Pattern pattern, final CharSequence text, final int group) throws IOException {
        final String s = findString(pattern, text, group).trim();
        try {
            return Long.parseLong(s);
        } catch (final NumberFormatException e) {
            throw new IOException(e);
        }
    }

    public static float findFloat(final Pattern pattern, final CharSequence text, final int group)
            throws IOException {
        final String s = findString(pattern, text, group).trim();
        try {
            return Float.parseFloat(s);
        } catch (final NumberFormatException e) {
            throw new IOException(e);
        }
    }
}
