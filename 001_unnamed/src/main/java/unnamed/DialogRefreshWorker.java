package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import javax.swing.SwingWorker;

/**
 * Refreshes the licence of a {@link LicenseChecker} while a progress dialog shows: the licence the checker holds
 * (its saved licence string, else its product key) is validated again and sent to the licence server for
 * activation, so that its activation and features are those of the server. On completed activation the
 * refreshed licence string is saved in the checker; on refusal the checker is left as it was.
 */
class DialogRefreshWorker extends SwingWorker<License, Integer>
{
    License license;
    final LicenseChecker checker;
    private final ProgressDialog dialog;

    DialogRefreshWorker(final LicenseChecker checker, final ProgressDialog dialog) {
        super();
        this.checker = checker;
        this.dialog = dialog;
    }

    @Override
    protected void done() {
        try {
            if (this.license != null && this.license.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED) {
                this.checker.setName(this.license.getLicenseString());
                // 1 when the activated licence has a text, else 3.
                this.checker.setRetries(this.license.getLicenseText() != null ? 1 : 3);
            }
        }
        finally {
            // In finally, so the progress dialog is hidden even when saving the result throws.
            this.dialog.setVisible(false);
        }
    }

    @Override
    protected License doInBackground() {
        // Passes false to checkLicense, unlike the check worker. The result is kept in the field
        // for done.
        return this.license = LicenseValidator.autoActivate(this.checker.checkLicense(false), this.checker.serverUrl);
    }
}
