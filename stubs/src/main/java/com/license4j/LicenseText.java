// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * The signed content of a valid licence. The stand-in never validates a licence, so it never creates one:
 * {@link License#getLicenseText()} is always null.
 */
public final class LicenseText {

    private final long licenseID;
    private final String userFullName;
    private final String userEMail;
    private final String userCompany;
    private final Date licenseExpireDate;
    private final Long licenseGenerationDateTime;
    private final Map<String, String> signedFeatures;
    private final Map<String, String> unsignedFeatures;

    private LicenseText(long licenseID, String userFullName, String userEMail, String userCompany,
            Date licenseExpireDate, Long licenseGenerationDateTime, Map<String, String> signedFeatures, Map<String, String> unsignedFeatures) {
        this.licenseID = licenseID;
        this.userFullName = userFullName;
        this.userEMail = userEMail;
        this.userCompany = userCompany;
        this.licenseExpireDate = licenseExpireDate;
        this.licenseGenerationDateTime = licenseGenerationDateTime;
        this.signedFeatures = Collections.unmodifiableMap(signedFeatures);
        this.unsignedFeatures = Collections.unmodifiableMap(unsignedFeatures);
    }

    public long getLicenseID() {
        return licenseID;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserEMail() {
        return userEMail;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public Date getLicenseExpireDate() {
        return licenseExpireDate == null ? null : new Date(licenseExpireDate.getTime());
    }

    /** @return when the licence was generated, in milliseconds */
    public Long getLicenseGenerationDateTime() {
        return licenseGenerationDateTime;
    }

    public String getCustomSignedFeature(String name) {
        return signedFeatures.get(name);
    }

    public String getCustomUnsignedFeature(String name) {
        return unsignedFeatures.get(name);
    }
}
