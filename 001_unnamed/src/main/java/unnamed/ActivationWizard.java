package unnamed;

import java.awt.Component;

/**
 * The licence activation of the desktop launcher: opens the licence dialog, in which the user
 * enters and activates a licence key, on the licence manager of the application's environment
 * (see {@link SessionHelper#startActivation}). Whether the licence is activated afterwards is for
 * the licence manager to tell; the launcher asks it again once the dialog is closed.
 */
public final class ActivationWizard {

    private ActivationWizard() {
    }

    /** Opens the licence dialog for the launcher's configuration and returns once it is closed. */
    public static void show(Component parent, AppConfig config) {
        Log.Logs.info("licence activation for " + (config == null ? "the application" : config.getName()));
        SessionHelper.startActivation(parent, AppEnvironment.getInstance());
    }
}
