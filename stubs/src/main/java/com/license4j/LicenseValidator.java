// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

import java.net.InetAddress;
import java.util.Date;

/**
 * Validates, activates, deactivates and modifies licences. This stand-in contacts no server and checks nothing:
 * every validation answers {@link ValidationStatus#LICENSE_INVALID}, every activation, deactivation and
 * modification fails.
 */
public final class LicenseValidator {

    private LicenseValidator() {
    }

    private static License refused(String licenseString) {
        return new License(licenseString, ValidationStatus.LICENSE_INVALID, ActivationStatus.ACTIVATION_FAILED,
                ModificationStatus.MODIFICATION_FAILED);
    }

    private static String licenseString(License license) {
        return license == null ? null : license.getLicenseString();
    }

    /** Validates a licence key or text: always refused. */
    public static License validate(String license, String productId, String productVersion, String publicKey,
            String internalString, Date releaseDate, Date currentDate) {
        return refused(license);
    }

    /** Validates a basic licence key: always refused. */
    public static License validate(String license, String productId, String productVersion, String publicKey,
            String internalString, int flags) {
        return refused(license);
    }

    /** Validates an online licence key: always refused. */
    public static License validate(String license, String productId, String productVersion, String publicKey,
            String internalString, Date releaseDate, Date currentDate, String hardwareId,
            OnlineLicenseKeyCheckTimerHandler timerHandler) {
        return refused(license);
    }

    /** Gets a floating licence from a licence server: always refused, no server is contacted. */
    public static License validate(String productId, String productVersion, String publicKey, String internalString,
            Date releaseDate, Date currentDate, InetAddress server, int port, String serverKey,
            FloatingLicenseInvalidHandler invalidHandler,
            FloatingLicenseServerConnectionErrorHandler connectionErrorHandler) {
        return refused(null);
    }

    /** Activates a licence: always fails. */
    public static License autoActivate(License license) {
        return refused(licenseString(license));
    }

    /** Activates a licence through the given server: always fails. */
    public static License autoActivate(License license, String server) {
        return refused(licenseString(license));
    }

    /** Deactivates a licence: always fails. */
    public static License autoDeactivate(License license) {
        return new License(licenseString(license), ValidationStatus.LICENSE_INVALID,
                ActivationStatus.DEACTIVATION_FAILED, ModificationStatus.MODIFICATION_FAILED);
    }

    /** Deactivates a licence through the given proxy: always fails. */
    public static License autoDeactivate(License license, String proxy) {
        return autoDeactivate(license);
    }

    /** Modifies a licence: always fails. */
    public static License modifyLicense(License license, String activationCode, String modification) {
        return refused(licenseString(license));
    }
}
