package unnamed;

/**
 * The name of a displayed value: a base key, optionally followed by a view number and an index in
 * brackets, and by option letters after a colon, as in "length[1][2]:dr". The parser splits such a
 * text into its parts; the static builders assemble one.
 */
public class TitleParser {

    /**
     * The order matches buildKey's o1 to o5: o1 is 'd', o5 is 'u'.
     */
    private static final char[] OPTION_LETTERS = { 'd', 'r', 'a', 's', 'u' };

    /** The whole text. */
    public final String text;
    /** The base key: the text before the first bracket or colon. */
    public final String key;
    /** The view number, or -1 when absent. */
    public final int view;
    /** The index, or -1 when absent. */
    public final int index;
    /** The option letters, empty when absent. */
    public final String options;

    public TitleParser(String text) {
        // Null becomes "", giving key "", view and index -1, and options "".
        this.text = text == null ? "" : text;
        String rest = this.text;
        // The first colon splits the text, so "a:b:c" gives options "b:c".
        int colon = rest.indexOf(':');
        this.options = colon >= 0 ? rest.substring(colon + 1) : "";
        if (colon >= 0) {
            rest = rest.substring(0, colon);
        }
        int bracket = rest.indexOf('[');
        // For "length[1][2]:dr" the key is "length".
        this.key = bracket >= 0 ? rest.substring(0, bracket) : rest;
        int[] numbers = { -1, -1 };
        int n = 0;
        // At most two bracket groups are read. Parsing stops at a missing ']' or a non-number,
        // leaving the remaining values -1; "x[a][2]" gives view -1 and index -1.
        while (bracket >= 0 && n < 2) {
            int close = rest.indexOf(']', bracket);
            if (close < 0) {
                break;
            }
            try {
                numbers[n++] = Integer.parseInt(rest.substring(bracket + 1, close).trim());
            } catch (NumberFormatException e) {
                break;
            }
            // The next group is searched after this close; any text between groups is ignored.
            bracket = rest.indexOf('[', close);
        }
        this.view = numbers[0];
        this.index = numbers[1];
    }

    /** The parts of text; null for null. */
    public static TitleParser parse(String text) {
        return text == null ? null : new TitleParser(text);
    }

    /** The key with the view number and index in brackets; a negative number is left out. */
    public static String buildName(String key, int view, int index) {
        StringBuilder sb = new StringBuilder(key == null ? "" : key);
        // A view is written whenever an index is: buildName("k", -1, 3) gives "k[-1][3]", which
        // parses back to view -1 and index 3.
        if (view >= 0 || index >= 0) {
            sb.append('[').append(view).append(']');
        }
        if (index >= 0) {
            sb.append('[').append(index).append(']');
        }
        return sb.toString();
    }

    /** The name of buildName followed by a colon and one letter per option that is set, if any. */
    public static String buildKey(String key, int view, int index, boolean o1, boolean o2, boolean o3, boolean o4,
            boolean o5) {
        boolean[] set = { o1, o2, o3, o4, o5 };
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < set.length; i++) {
            if (set[i]) {
                options.append(OPTION_LETTERS[i]);
            }
        }
        String name = buildName(key, view, index);
        // buildKey("length", 1, 2, true, true, false, false, false) gives "length[1][2]:dr".
        return options.length() == 0 ? name : name + ':' + options;
    }

    /** The base key of text, with its view, index and options removed. */
    public static String toLabel(String text) {
        return new TitleParser(text).key;
    }

    @Override
    public String toString() {
        return text;
    }
}
