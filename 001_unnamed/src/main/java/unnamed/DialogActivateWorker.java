package unnamed;

import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ModificationStatus;

import javax.swing.SwingWorker;

/**
 * Applies a licence text that the user entered to the licence of a {@link LicenseChecker} on the licence server,
 * while a progress dialog shows, with the activation code that the checker's owner field holds. On completed
 * modification the new licence string is saved in the checker; on refusal the checker is left as it was.
 */
class DialogActivateWorker extends SwingWorker<License, Integer>
{
    License license;
    final LicenseChecker checker;
    private final ProgressDialog dialog;
    private final String licenseText;

    DialogActivateWorker(final LicenseChecker checker, final ProgressDialog dialog, final String licenseText) {
        super();
        this.checker = checker;
        this.dialog = dialog;
        this.licenseText = licenseText;
    }

    @Override
    protected void done() {
        try {
            // Only the two completed statuses count as success; a null licence or any other status
            // leaves the checker as it was.
            if (this.license != null && (this.license.getModificationStatus() == ModificationStatus.MODIFICATION_COMPLETED || this.license.getModificationStatus() == ModificationStatus.MODIFICATION_COMPLETED_PREVIOUSLY)) {
                this.checker.setName(this.license.getLicenseString());
                this.checker.setRetries(1);
            }
        }
        finally {
            // In finally, so the progress dialog is hidden even when reading or saving the result
            // throws.
            this.dialog.setVisible(false);
        }
    }

    @Override
    protected License doInBackground() {
        // Runs off the event thread. The result is also kept in the field, because done reads the
        // field rather than calling get().
        return this.license = LicenseValidator.modifyLicense(this.checker.checkLicense(false), this.checker.owner, this.licenseText);
    }
}
