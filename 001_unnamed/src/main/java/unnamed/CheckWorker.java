package unnamed;

import com.license4j.DefaultFloatingLicenseInvalidHandlerImpl;
import com.license4j.DefaultFloatingLicenseServerConnectionErrorHandlerImpl;
import com.license4j.DefaultOnlineLicenseKeyCheckTimerHandlerImpl;
import com.license4j.License;
import com.license4j.LicenseValidator;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.SwingWorker;

/**
 * Validates the licence of a {@link LicenseChecker} in the background, in the way its variant names:
 * 1 licence text, 2 floating licence from a server, 3 basic licence key, 4 online licence key.
 * The product data (id, version, public key, licensee) come from the checker's product type.
 */
class CheckWorker extends SwingWorker<License, Integer>
{
    /**
     * The source of the key, the variant, the server data, the password and the product type read
     * in doInBackground.
     */
    final LicenseChecker checker;

    /** When true the licence string saved in the checker is not used: its product key and variant are. */
    private final boolean ignoreSaved;

    CheckWorker(final LicenseChecker checker, final boolean ignoreSaved) {
        super();
        this.checker = checker;
        this.ignoreSaved = ignoreSaved;
    }

    @Override
    protected void done() {
        // Runs on the event thread once doInBackground ends, even when it threw; it only logs, and
        // the licence is read through get().
        Log.Logs.info("Licence check finished.");
    }

    /**
     * @return the validation's answer, or null when the floating licence server can't be resolved or the
     *         variant is unknown
     */
    @Override
    protected License doInBackground() {
        final ProductType product = this.checker.edition;
        String key;
        int variant;
        License license = null;
        // The saved licence text in checker.name is used only when it is set, saving is not
        // ignored and LicenseManager2.getAltState() is 0; it is then always validated as variant
        // 1, whatever checker.variant holds.
        if (this.checker.name != null && !this.ignoreSaved && LicenseManager2.getAltState() == 0) {
            key = this.checker.name;
            variant = 1;
        }
        else {
            key = this.checker.productName;
            variant = this.checker.variant;
        }

        switch (variant) {
            case 1:
                license = LicenseValidator.validate(key, product.productId, product.productVersion, product.publisherKey, product.licensee, LicenseChecker.expiryDate, product.activationDate);
                break;
            case 2:
                try {
                    // The checker's version field holds the floating licence server's host, its count the port.
                    final InetAddress serverAddress = InetAddress.getByName(this.checker.version);
                    final DefaultFloatingLicenseInvalidHandlerImpl invalidHandler = new DefaultFloatingLicenseInvalidHandlerImpl("The floating licence is no longer valid.", true);
                    final DefaultFloatingLicenseServerConnectionErrorHandlerImpl connectionErrorHandler = new DefaultFloatingLicenseServerConnectionErrorHandlerImpl("The floating licence server can't be reached.", true);
                    // The key is not used for a floating licence: the server at the resolved host
                    // and checker.count as port gives it.
                    license = LicenseValidator.validate(product.productId, product.productVersion, product.publisherKey, product.licensee, LicenseChecker.expiryDate, product.activationDate, serverAddress, this.checker.count, null, invalidHandler, connectionErrorHandler);
                }
                catch (UnknownHostException ex) {
                    Log.Logs.error(Log.formatException(ex));
                }
                break;
            case 3:
                // The basic key is checked against the basic version, publisher key and licensee,
                // and without the expiry and activation dates.
                license = LicenseValidator.validate(key, product.productId, product.basicProductVersion, product.basicPublisherKey, product.basicLicensee, LicenseChecker.debugLevel);
                break;
            case 4:
                // Only the online variant passes checker.password.
                license = LicenseValidator.validate(key, product.productId, product.productVersion, product.publisherKey, product.licensee, LicenseChecker.expiryDate, product.activationDate, this.checker.password, new DefaultOnlineLicenseKeyCheckTimerHandlerImpl("The online licence check failed.", false));
                break;
            default:
                Log.Logs.error("Unknown licence variant {}.", variant);
                break;
        }
        return license;
    }
}
