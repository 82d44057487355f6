package app.layer;

/**
 * Publication stage of a document. NONE means not published and is not offered for selection.
 */
public enum Stage {
    /**
     * The empty label keeps NONE blank wherever labels are shown.
     */
    NONE("");

    private final String label;

    Stage(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
