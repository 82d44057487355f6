package unnamed;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that shows which mode is active. The active mode is shared: setting it in one place is
 * seen by every panel when it updates its label.
 */
public class ModeSelectorPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Volatile, so a mode set on another thread is seen by the next updateInfoLabel. An empty
     * string, never null, means no mode.
     */
    private static volatile String activeMode = "";

    public static String getActiveMode() {
        return activeMode;
    }

    public static void setActiveMode(String mode) {
        activeMode = mode != null ? mode : "";
    }

    private final JLabel infoLabel = new JLabel();

    public ModeSelectorPanel() {
        add(infoLabel);
        // Shows the mode active at construction; later changes appear only when updateInfoLabel is
        // called again.
        updateInfoLabel();
    }

    /** Shows the active mode in the info label. */
    public void updateInfoLabel() {
        infoLabel.setText(activeMode);
    }
}
