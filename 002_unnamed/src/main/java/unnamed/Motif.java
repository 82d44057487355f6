package unnamed;

/**
 * The label of the motif being drawn, shared by the shapes; null when none is.
 */
public final class Motif {

    /**
     * Volatile, so a label set on one thread is seen by the others.
     */
    private static volatile String current;

    private Motif() {
    }

    public static String currentLabel() {
        return current;
    }

    public static void setCurrentLabel(String label) {
        current = label;
    }
}
