package unnamed;

/**
 * A problem found while parsing a configuration, with the line it was found on.
 */
public class ParseIssue extends Exception {

    private static final long serialVersionUID = -3316140757001436958L;

    private final int line;

    /**
     * @param line the line number, or -1 if it is not known
     */
    public ParseIssue(final String message, final int line) {
        super(message);
        this.line = line;
    }

    public int getLine() {
        return this.line;
    }

    @Override
    public String getMessage() {
        return this.line < 0 ? super.getMessage() : super.getMessage() + " (line " + this.line + ")";
    }
}
