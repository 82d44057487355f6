// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

/**
 * The answer of {@link LicenseValidator}: in this stand-in always a refused licence, never valid, never activated,
 * without licence text.
 */
public final class License {

    private final String licenseString;
    private final ValidationStatus validationStatus;
    private final ActivationStatus activationStatus;
    private final ModificationStatus modificationStatus;

    License(String licenseString, ValidationStatus validationStatus, ActivationStatus activationStatus,
            ModificationStatus modificationStatus) {
        this.licenseString = licenseString;
        this.validationStatus = validationStatus;
        this.activationStatus = activationStatus;
        this.modificationStatus = modificationStatus;
    }

    /** @return the key or licence text that was checked */
    public String getLicenseString() {
        return licenseString;
    }

    public LicenseKey getLicenseKey() {
        return licenseString == null ? null : new LicenseKey(licenseString);
    }

    public ValidationStatus getValidationStatus() {
        return validationStatus;
    }

    public ActivationStatus getActivationStatus() {
        return activationStatus;
    }

    public ModificationStatus getModificationStatus() {
        return modificationStatus;
    }

    /** @return the signed licence content; null, as no licence is ever valid here */
    public LicenseText getLicenseText() {
        return null;
    }

    public boolean isActivationCompleted() {
        return activationStatus == ActivationStatus.ACTIVATION_COMPLETED;
    }

    public boolean isActivationRequired() {
        return activationStatus != ActivationStatus.ACTIVATION_NOT_REQUIRED
                && activationStatus != ActivationStatus.ACTIVATION_COMPLETED;
    }

    /**
     * @param date day to count from (today when null)
     * @return days left to use the licence before it must be activated: none, as no licence is valid here
     */
    public int getLicenseActivationDaysRemaining(Date date) {
        // Always 0 in this stub, whatever the date, whereas license4j counts the days still left.
        return 0;
    }

    /** @return the text to send to the vendor to activate this licence by hand (key and this computer's id) */
    public String getManualActivationRequestString() {
        return request("ACTIVATE");
    }

    /** @return the text to send to the vendor to deactivate this licence by hand (key and this computer's id) */
    public String getManualDeactivationRequestString() {
        return request("DEACTIVATE");
    }

    private String request(String kind) {
        String text = kind + "\n" + licenseString + "\n" + HardwareID.getHardwareIDFromHostName();
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
