package unnamed;

import java.awt.Window;

import javax.swing.JLabel;

/**
 * The progress dialog of the export and import dialogs, with the process-wide switches they read. The current
 * flags start non-zero (dialogs keep their texts, collapse details, check bounds); the others start cleared.
 */
public class FlagHolder extends Flags2 {

    private static final long serialVersionUID = 1L;

    /**
     * Only this switch starts non-zero, at 1; the other ints start at 0 and debug at false. All
     * are volatile, so a value set on one thread is seen by the others.
     */
    private static volatile int flags = 1;
    private static volatile int secondaryFlags;
    private static volatile int flag;
    private static volatile boolean debug;

    public static int currentFlags() {
        return flags;
    }

    public static void setCurrentFlags(int value) {
        flags = value;
    }

    public static int secondaryFlags() {
        return secondaryFlags;
    }

    public static void setSecondaryFlags(int value) {
        secondaryFlags = value;
    }

    public static int getFlag() {
        return flag;
    }

    public static void setFlag(int value) {
        flag = value;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public FlagHolder(Window owner, ModalityType modality, String title, boolean showPercent, boolean centered,
            String note) {
        super(owner, modality, title, showPercent, centered, note);
    }

    /** the label of the message line */
    public JLabel getLabel() {
        return getMessageLabel();
    }
}
