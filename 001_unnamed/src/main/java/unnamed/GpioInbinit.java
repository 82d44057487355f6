package unnamed;

/**
 * A flag shared by settings; false until set.
 */
public final class GpioInbinit {

    /**
     * Volatile, so a value set on one thread is seen by the others.
     */
    private static volatile boolean flag;

    private GpioInbinit() {
    }

    public static boolean getFlag() {
        return flag;
    }

    public static void setFlag(boolean value) {
        flag = value;
    }
}
