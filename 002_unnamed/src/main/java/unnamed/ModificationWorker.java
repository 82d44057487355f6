/*
 * Applies a modification to the owner's licence on a background thread, then updates the owner on
 * the event thread. A completed modification, including one that was already completed before,
 * stores the new licence string as the user name and sets the attempt count to 1. The progress
 * dialog is hidden in every case.
 */
package unnamed;

import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ModificationStatus;

import javax.swing.SwingWorker;

class ModificationWorker extends SwingWorker<License, Integer>
{
    License license;
    final LicenseClient owner;
    private final ProgressDialog dialog;
    private final String modification;
    
    ModificationWorker(final LicenseClient owner, final ProgressDialog dialog, final String modification) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.modification = modification;
    }
    
    @Override
    protected void done() {
        // Both completed statuses are treated alike, so repeating a modification that was already
        // applied still refreshes the owner.
        if (this.license.getModificationStatus() == ModificationStatus.MODIFICATION_COMPLETED || this.license.getModificationStatus() == ModificationStatus.MODIFICATION_COMPLETED_PREVIOUSLY) {
            this.owner.setUserName(this.license.getLicenseString());
            this.owner.setAttempts(1);
        }
        this.dialog.setVisible(false);
    }
    
    @Override
    protected License doInBackground() {
        // The licence is fetched with false and sent with the owner's activation code and this
        // worker's modification text.
        return this.license = LicenseValidator.modifyLicense(this.owner.fetchLicenseWithRetry(false), this.owner.activationCode, this.modification);
    }
}
