package unnamed;

/**
 * Diagnostic flags of the tree models' event handlers: null while diagnostics are off.
 */
public final class CellValue implements ExpandableNode {

    /**
     * volatile makes a newly set array visible to all threads; writes into its elements get no
     * such guarantee.
     */
    private static volatile int[] flags;

    private CellValue() {
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] value) {
        flags = value;
    }
}
