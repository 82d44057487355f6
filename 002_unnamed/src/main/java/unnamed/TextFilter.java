package unnamed;

import java.util.regex.Pattern;

/**
 * A filter on texts: a pattern where '*' stands for any run of characters and '?' for one character, matched
 * against the whole text, with or without regard to case.
 */
public class TextFilter {

    private final String pattern;
    private final Pattern compiled;

    public TextFilter(String pattern, boolean caseSensitive) {
        // A null pattern becomes "*", which matches every text and also a null one.
        this.pattern = pattern == null ? "*" : pattern;
        StringBuilder regex = new StringBuilder();
        for (char c : this.pattern.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                // Every other character is quoted, so characters such as '.' or '(' match only
                // themselves.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // UNICODE_CASE widens case folding beyond US-ASCII letters, which CASE_INSENSITIVE alone
        // covers.
        this.compiled = Pattern.compile(regex.toString(),
                caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /** Whether the text matches the pattern; a missing text matches nothing but "*". */
    public boolean matches(Object text) {
        if (text == null) {
            // Only the exact pattern "*" matches null; "**" does not.
            return "*".equals(pattern);
        }
        // The whole text must match, so "a*" matches "abc" but not "cab".
        return compiled.matcher(text.toString()).matches();
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public String toString() {
        return pattern;
    }
}
