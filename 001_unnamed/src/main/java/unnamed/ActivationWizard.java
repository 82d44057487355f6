package unnamed;

import java.awt.Component;

/**
 * The licence activation of the desktop launcher: opens the licence dialog, in which the user
 * enters and activates a licence key, on the licence manager of the application's environment
 * (see {@link SessionHelper#startActivation}). Whether the licence is activated afterwards is for
 * the licence manager to tell; the launcher asks it again once the dialog is closed.
 */
public final class ActivationWizard {

    /**
     * Static methods only. No instances are made.
     */
    private ActivationWizard() {
    }

    /**
     * Opens the licence dialog on the licence manager applied to the launcher's configuration and
     * returns once the dialog is closed.
     */
    public static void show(Component parent, AppConfig config) {
        AppEnvironment env = AppEnvironment.getInstance();
        // A manager comes only from a Launch config. Other configs, or a null source, keep the
        // environment's current manager.
        LicenseManager3 license = config instanceof AppConfig.Launch launch ? launch.getSource(LicenseManager3.class) : null;
        if (license != null) {
            env.setLicenseManager(license);
        }
        SessionHelper.startActivation(parent, env);
    }
}
