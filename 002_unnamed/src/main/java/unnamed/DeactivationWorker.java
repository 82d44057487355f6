package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

class DeactivationWorker extends SwingWorker<License, Integer>
{
    License license;
    final LicenseClient owner;
    private final ProgressDialog dialog;
    
    DeactivationWorker(final LicenseClient owner, final ProgressDialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }
    
    @Override
    protected void done() {
        if (this.license.getActivationStatus() == ActivationStatus.DEACTIVATION_COMPLETED) {
            this.owner.setUserName(null);
            this.owner.setAttempts(0);
        }
        this.dialog.setVisible(false);
    }
    
    @Override
    protected License doInBackground() {
        return this.license = LicenseValidator.autoDeactivate(this.owner.fetchLicenseWithRetry(false), this.owner.proxyHost);
    }
}
