/*
 * Activates a licence on a background thread and shows the result on the event thread, in one of
 * two modes chosen by the constructor. In client mode the licence comes from the owner, goes
 * through online auto-activation, and on success the owner's stored user name and attempt count
 * are updated before the progress dialog is hidden. In dialog mode the dialog's own licence is
 * checked and the dialog is refreshed instead.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

class ActivationWorker extends SwingWorker<License, Integer>
{
    /**
     * Written by doInBackground in client mode and read by done on the event thread; dialog mode
     * leaves it null.
     */
    License license;
    final LicenseClient owner;
    private final ProgressDialog dialog;
    
    /** The licence dialog this worker checks the licence for; null when it works for a licence client. */
    private final LicenseDialog licenseDialog;
    
    ActivationWorker(final LicenseClient owner, final ProgressDialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.licenseDialog = null;
    }
    
    /** Checks (and so activates) the licence the dialog shows, then shows the result in the dialog. */
    ActivationWorker(final LicenseDialog licenseDialog) {
        super();
        this.owner = null;
        this.dialog = null;
        this.licenseDialog = licenseDialog;
    }
    
    @Override
    protected void done() {
        if (this.licenseDialog != null) {
            this.licenseDialog.refresh();
            return;
        }
        final String domain = LicenseManager3.getDomain();
        // Only a completed activation changes the owner; for example, licence text present with no
        // domain gives attempts 1, while a non-null domain or missing licence text gives 3.
        if (this.license.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
            this.owner.setUserName(this.license.getLicenseString());
            if (this.license.getLicenseText() != null) {
                this.owner.setAttempts(1);
                if (domain != null) {
                    this.owner.setAttempts(3);
                }
            }
            else {
                this.owner.setAttempts(3);
            }
        }
        // Runs in client mode whatever the activation status, so a failed activation still closes
        // the progress dialog.
        this.dialog.setVisible(false);
    }
    
    @Override
    protected License doInBackground() {
        if (this.licenseDialog != null) {
            // The result is dropped here; done then refreshes the dialog so it shows the licence's
            // new state.
            this.licenseDialog.license.checkLicense(true);
            return null;
        }
        return this.license = LicenseValidator.autoActivate(this.owner.fetchLicenseWithRetry(true), this.owner.serverUrl);
    }
}
