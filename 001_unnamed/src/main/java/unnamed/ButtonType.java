package unnamed;

import javax.swing.WindowConstants;

/**
 * The buttons a dialog shows, and what closing its window does.
 */
public enum ButtonType {
    /**
     * With DO_NOTHING_ON_CLOSE the window's close control does nothing; with DISPOSE_ON_CLOSE it
     * disposes the window.
     */
    NONE(WindowConstants.DO_NOTHING_ON_CLOSE),
    NONE_CLOSE(WindowConstants.DISPOSE_ON_CLOSE),
    OK(WindowConstants.DO_NOTHING_ON_CLOSE),
    OK_CLOSE(WindowConstants.DISPOSE_ON_CLOSE),
    YES_NO(WindowConstants.DO_NOTHING_ON_CLOSE),
    YES_NO_CANCEL(WindowConstants.DISPOSE_ON_CLOSE),
    VALIDATE_CANCEL(WindowConstants.DISPOSE_ON_CLOSE);

    private final int closeOperation;

    ButtonType(int closeOperation) {
        this.closeOperation = closeOperation;
    }

    /** The window's default close operation (a WindowConstants value). */
    public int getCloseOperation() {
        return closeOperation;
    }
}
