package unnamed;

import javax.swing.JPanel;

/**
 * A panel that actions of a window are built on.
 */
public abstract class OwnerPanel extends JPanel {

    /**
     * Fixed serial version for the Serializable JPanel.
     */
    private static final long serialVersionUID = 1L;
}
