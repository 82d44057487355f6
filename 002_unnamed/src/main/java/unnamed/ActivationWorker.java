package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

class ActivationWorker extends SwingWorker<License, Integer>
{
    License license;
    final LicenseClient owner;
    private final ProgressDialog dialog;
    
    ActivationWorker(final LicenseClient owner, final ProgressDialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }
    
    @Override
    protected void done() {
        final String domain = LicenseManager3.getDomain();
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
        this.dialog.setVisible(false);
    }
    
    @Override
    protected License doInBackground() {
        return this.license = LicenseValidator.autoActivate(this.owner.fetchLicenseWithRetry(true), this.owner.serverUrl);
    }
}
