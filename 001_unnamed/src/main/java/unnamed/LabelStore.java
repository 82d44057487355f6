package unnamed;

/**
 * Holds a shared table of labels that classes set while they are debugged and read back later.
 */
public final class LabelStore {

    private static String[] labels;

    private LabelStore() {
    }

    public static void setLabels(String[] values) {
        // The array is kept as given, not copied, so every caller shares it; null until first set.
        labels = values;
    }

    public static String[] getLabels() {
        return labels;
    }
}
