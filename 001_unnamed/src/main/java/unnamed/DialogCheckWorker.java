package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

/**
 * Checks the product key of a {@link LicenseChecker} and activates the licence on the licence server while a
 * progress dialog shows. On completed activation the activated licence string is saved in the checker;
 * otherwise the checker is left as it was.
 */
class DialogCheckWorker extends SwingWorker<License, Integer>
{
    License license;
    final LicenseChecker checker;
    private final ProgressDialog dialog;

    DialogCheckWorker(final LicenseChecker checker, final ProgressDialog dialog) {
        super();
        this.checker = checker;
        this.dialog = dialog;
    }

    @Override
    protected void done() {
        try {
            if (this.license != null && this.license.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
                this.checker.setName(this.license.getLicenseString());
                // With a licence text the retries become 1, or 3 when
                // LicenseManager2.getAltState() is non-zero. Without a text they are always 3.
                if (this.license.getLicenseText() != null) {
                    this.checker.setRetries(1);
                    if (LicenseManager2.getAltState() != 0) {
                        this.checker.setRetries(3);
                    }
                }
                else {
                    this.checker.setRetries(3);
                }
            }
        }
        finally {
            // In finally, so the progress dialog is hidden even when saving the result throws.
            this.dialog.setVisible(false);
        }
    }

    @Override
    protected License doInBackground() {
        // Runs off the event thread and passes true to checkLicense. The result is also stored in
        // the field, since done reads that field.
        return this.license = LicenseValidator.autoActivate(this.checker.checkLicense(true), this.checker.serverUrl);
    }
}
