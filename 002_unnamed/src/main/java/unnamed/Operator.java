package unnamed;

/**
 * Binary operators of an expression, with the text they are written as.
 */
public enum Operator {
    UNDEFINED(""),
    ADD("+"),
    SUBTRACT("-"),
    MULTIPLY("*"),
    DIVIDE("/"),
    AND("&"),
    OR("|");

    private final String text;

    Operator(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** @return the operator written as the text, {@link #UNDEFINED} for another text */
    public static Operator fromText(String text) {
        // Text is trimmed, so " + " gives ADD. UNDEFINED's empty text never matches, so "", blanks
        // and null give UNDEFINED, as an unknown text does.
        if (text != null) {
            String t = text.trim();
            for (Operator op : values()) {
                if (op != UNDEFINED && op.text.equals(t))
                    return op;
            }
        }
        return UNDEFINED;
    }
}
