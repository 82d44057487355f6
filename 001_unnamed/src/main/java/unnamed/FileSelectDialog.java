package unnamed;

/**
 * Keeps the process-wide selection mode read by the input dialogs.
 */
public final class FileSelectDialog {

    /**
     * Volatile, so a mode set on one thread is seen by dialogs that read it on another.
     */
    private static volatile int mode;

    private FileSelectDialog() {
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int value) {
        mode = value;
    }
}
