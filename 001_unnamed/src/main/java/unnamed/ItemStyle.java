package unnamed;

/**
 * How an editable item is shown; its process-wide flags are read by the editor factory.
 */
public class ItemStyle {

    /**
     * Volatile, so a value set on one thread is seen by readers on others. The bits are not
     * interpreted here.
     */
    private static volatile int flags;

    public static int flags() {
        return flags;
    }

    public static void setFlags(int value) {
        flags = value;
    }
}
