package unnamed;

import java.util.Locale;

/**
 * Where a set of documents in the catalog comes from: subscriptions, imported or auto-loaded files, validation
 * processes, DAC elements; NULL for none.
 */
public enum ChangeSource {
    /**
     * The codes are stored with catalog nodes and are separate from the ordinals, so reordering
     * the constants keeps them.
     */
    NULL(0),
    Subscriptions(1),
    ImportedFiles(2),
    AutoloadFiles(3),
    ValidationProcess(4),
    DacElements(5);

    private final int code;

    ChangeSource(int code) {
        this.code = code;
    }

    /** The source's code, as stored with its catalog node. */
    public int getCode() {
        return code;
    }

    /** The name with its words apart: "Imported Files". */
    public String getLabel() {
        // A space goes between a lowercase and an uppercase letter: "DacElements" becomes "Dac
        // Elements", and "NULL" stays as it is.
        return name().replaceAll("(?<=[a-z])(?=[A-Z])", " ");
    }

    /** The source a catalog node stands for: the one whose name or label is the node's text; NULL otherwise. */
    public static ChangeSource fromNode(Object node) {
        if (node == null) {
            return NULL;
        }
        // Matching uses the node's toString, trimmed and compared without case.
        String text = node.toString().trim().toLowerCase(Locale.ROOT);
        for (ChangeSource source : values()) {
            if (source.name().toLowerCase(Locale.ROOT).equals(text)
                    || source.getLabel().toLowerCase(Locale.ROOT).equals(text)) {
                return source;
            }
        }
        return NULL;
    }
}
