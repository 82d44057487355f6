package unnamed;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the licence activation of the hosted licence backend: opens the {@link LicenseDialog} on
 * the environment's licence manager, in which the user enters and activates a licence key. Whether
 * the licence is activated afterwards is for the licence manager to tell; without a screen
 * nothing is shown and the licence stays as it is.
 */
public final class SessionHelper {

    /**
     * Only static methods are offered; the class is never instantiated.
     */
    private SessionHelper() {
    }

    /** Opens the licence dialog for the environment and returns once the user closed it. */
    public static void startActivation(Component parent, AppEnvironment env) {
        // No dialog can be shown without a screen, and without a licence manager there is nothing
        // to activate, so the call only logs.
        if (GraphicsEnvironment.isHeadless() || env == null || env.getSettings() == null) {
            Log.logger.warn("licence activation needs a screen and a licence manager");
            return;
        }
        // The dialog is owned by the parent itself when it is a window, otherwise by the window
        // around it; a null parent gives a dialog without an owner.
        Window owner = parent == null ? null
                : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        LicenseDialog dialog = new LicenseDialog(owner, env);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    /**
     * The licence check was asked for by the user: if the environment's licence is not activated,
     * the user activates it in the licence dialog.
     */
    public static void update(Component parent, AppEnvironment env) {
        LicenseManager3 license = env == null ? null : env.getSettings();
        // A missing licence manager also leads here, and startActivation then only logs.
        if (license == null || !license.isActivated()) {
            startActivation(parent, env);
        }
    }

    /** The licence dialog was closed without any licence installed: tells the user so. */
    public static void handleUndefinedLicenseType(LicenseDialog dialog) {
        if (GraphicsEnvironment.isHeadless()) {
            Log.logger.warn("no licence is installed");
            return;
        }
        // The dialog must not be null, as its title is the message's title.
        JOptionPane.showMessageDialog(dialog, "No licence is installed: activate a licence key to use the program.",
                dialog.getTitle(), JOptionPane.WARNING_MESSAGE);
    }
}
