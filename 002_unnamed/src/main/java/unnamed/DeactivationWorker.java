/*
 * Deactivates a licence on a background thread and reports the outcome on the event thread, either
 * for a licence client with a progress dialog or for a licence dialog. In client mode a completed
 * deactivation clears the owner's user name and sets the attempt count to zero, and the progress
 * dialog is then hidden. In dialog mode the dialog's licence deactivates itself and the dialog is
 * refreshed.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

class DeactivationWorker extends SwingWorker<License, Integer>
{
    /**
     * Set only in client mode by doInBackground, then read by done.
     */
    License license;
    final LicenseClient owner;
    private final ProgressDialog dialog;
    
    /** The licence dialog this worker deactivates the licence for; null when it works for a licence client. */
    private final LicenseDialog licenseDialog;
    
    DeactivationWorker(final LicenseClient owner, final ProgressDialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.licenseDialog = null;
    }
    
    /** Deactivates the licence the dialog shows, then shows the result in the dialog. */
    DeactivationWorker(final LicenseDialog licenseDialog) {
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
        // Any other status leaves the owner's user name and attempt count as they were.
        if (this.license.getActivationStatus() == ActivationStatus.DEACTIVATION_COMPLETED) {
            this.owner.setUserName(null);
            this.owner.setAttempts(0);
        }
        this.dialog.setVisible(false);
    }
    
    @Override
    protected License doInBackground() {
        if (this.licenseDialog != null) {
            this.licenseDialog.license.autoDeactivate();
            return null;
        }
        // Unlike activation, the licence is fetched with false and the owner's proxy host is
        // passed to the deactivation call.
        return this.license = LicenseValidator.autoDeactivate(this.owner.fetchLicenseWithRetry(false), this.owner.proxyHost);
    }
}
