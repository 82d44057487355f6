package unnamed;

import java.io.StreamTokenizer;
import java.util.Set;

/**
 * Kinds of section in a configuration file, and the severities of messages shown to the user.
 * A section kind knows its opening symbol, the token type of a one-character opening symbol
 * (typeCode) and closing symbol (charCode), its closing keyword, and the words that end one of its
 * parts (stopWords). Message severities and UNDEFINED have no symbols and are final: they never open
 * a section.
 */
public enum Severity {
    /**
     * UNDEFINED and the message severities use TT_EOF for both codes and empty symbols, because
     * they never open or close a section.
     */
    UNDEFINED("", StreamTokenizer.TT_EOF, StreamTokenizer.TT_EOF, "", Set.of(), true, "undefined"),
    /**
     * PARENTHESIS and ARRAY open and close on single characters, and a comma ends each element.
     */
    PARENTHESIS("(", '(', ')', ")", Set.of(","), false, "parenthesis"),
    ARRAY("[", '[', ']', "]", Set.of(","), false, "array"),
    /**
     * Word-opened kinds take TT_WORD as typeCode and TT_EOF as charCode because they close with a
     * keyword, not a character. Here "else" and "elif" end one branch of a condition.
     */
    CONDITION("if", StreamTokenizer.TT_WORD, StreamTokenizer.TT_EOF, "endif", Set.of("else", "elif"), false,
            "condition"),
    LOOP("for", StreamTokenizer.TT_WORD, StreamTokenizer.TT_EOF, "endfor", Set.of(), false, "loop"),
    INSTANTIATE("new", StreamTokenizer.TT_WORD, StreamTokenizer.TT_EOF, "end", Set.of(), false, "instantiate"),
    QUESTION("", StreamTokenizer.TT_EOF, StreamTokenizer.TT_EOF, "", Set.of(), true, "question"),
    WARNING("", StreamTokenizer.TT_EOF, StreamTokenizer.TT_EOF, "", Set.of(), true, "warning"),
    ERROR("", StreamTokenizer.TT_EOF, StreamTokenizer.TT_EOF, "", Set.of(), true, "error");

    private final String symbol;
    private final int typeCode;
    private final int charCode;
    private final String keyword;
    private final Set<String> stopWords;
    private final boolean isFinal;
    private final String label;

    Severity(String symbol, int typeCode, int charCode, String keyword, Set<String> stopWords, boolean isFinal,
            String label) {
        this.symbol = symbol;
        this.typeCode = typeCode;
        this.charCode = charCode;
        this.keyword = keyword;
        this.stopWords = stopWords;
        this.isFinal = isFinal;
        this.label = label;
    }

    /** The symbol or word that opens a section of this kind. */
    public String symbol() {
        return symbol;
    }

    /** The tokenizer type of the opening symbol. */
    public int typeCode() {
        return typeCode;
    }

    /** The tokenizer type of the closing character, TT_EOF when the section closes with a keyword. */
    public int charCode() {
        return charCode;
    }

    /** The word that closes a section of this kind. */
    public String keyword() {
        return keyword;
    }

    /** Words that end one part of a section of this kind. */
    public Set<String> stopWords() {
        // The sets come from Set.of, so callers cannot change them.
        return stopWords;
    }

    /**
     * True only for UNDEFINED, QUESTION, WARNING and ERROR.
     */
    public boolean isFinal() {
        return isFinal;
    }

    public String getLabel() {
        return label;
    }
}
